/*
 * Receives error text, decoded result, and a flag for connection-failure errors.
 */
package br.com.belrenex.taxi.drivermachine.servico.core;

import java.io.Serializable;

/**
 * @see ICallback
 */
public interface ICallback2 extends BaseCallback {
	public void callback (String result,Serializable resultObj,boolean errorOtherOrigin);
}
