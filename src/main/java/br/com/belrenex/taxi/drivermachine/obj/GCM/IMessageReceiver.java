/*
 * Receives an untyped notification payload and returns a boolean to its caller.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

public interface IMessageReceiver {
	public boolean notificationCallback(Object obj);
}
