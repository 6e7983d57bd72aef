/*
 * Subtype of IMessageReceiver that adds no methods; implementers supply notificationCallback.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

public interface IChatReceiver extends IMessageReceiver {
}
