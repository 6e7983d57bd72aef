/*
 * Gets the connection error instead of callback once retries end.
 */
package br.com.belrenex.taxi.drivermachine.servico.core;

/**
 * @see ICallback
 */
public interface ICallbackIncompletePost extends ICallback {
	public void onIncompletePost (Throwable error);
}
