package br.com.belrenex.taxi.drivermachine.servico.core;

import java.io.Serializable;

/**
 * Metodo callback do servico no caso generico. Esta e uma implementacao generica que recebera dados de qualquer tipo de servico.
 */
public interface ICallback extends BaseCallback {
	/**
	 * result is the error text, or null when there is none or it was already shown.
	 */
	public void callback (String result,Serializable resultObj);
}
