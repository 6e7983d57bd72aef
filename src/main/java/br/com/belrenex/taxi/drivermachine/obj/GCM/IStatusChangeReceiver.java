/*
 * Empty extension of IMessageReceiver; implementers implement only notificationCallback.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

public interface IStatusChangeReceiver extends IMessageReceiver {
}
