/*
 * Declares no methods beyond the notificationCallback inherited from IMessageReceiver.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

public interface IPontoApoioReceiver extends IMessageReceiver {
}
