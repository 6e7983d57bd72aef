/*
 * Adds nothing to IMessageReceiver; implementers provide only notificationCallback.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

public interface IInstanceIdReceiver extends IMessageReceiver {
}
