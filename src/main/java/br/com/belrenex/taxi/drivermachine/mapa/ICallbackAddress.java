/*
 * Callback interface that receives a single EnderecoObj address from whoever invokes it.
 */
package br.com.belrenex.taxi.drivermachine.mapa;

import br.com.belrenex.taxi.drivermachine.obj.telas.EnderecoObj;

public interface ICallbackAddress {
	void callback(EnderecoObj endereco);
}
