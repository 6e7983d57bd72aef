/*
 * Extends IMessageReceiver without adding methods, so it only carries notificationCallback.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

public interface ISolicitacaoReceiver extends IMessageReceiver {
}
