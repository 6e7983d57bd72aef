/*
 * Reads from the modelo endpoint and parses the reply into a ModeloObj, with progress shown. No
 * request parameters are built, and its enviar override sends nothing.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ModeloObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/** 
* Classe de comunicação com o servidor. 
*/
public class ModeloService extends CoreCommJ {

	private static final String URL_MODELO = "modelo";

	private DefaultObj objeto;

	public ModeloService(Context ctx, ICallback callback) {
		// Passes true as the last constructor flag, where the services here that post parameters
		// pass false.
		super(ctx, callback, URL_MODELO, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		objeto = gson.fromJson(ret, ModeloObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		// Returns null rather than an empty map, since this request carries no parameters.
		return null;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		// Always returns false without storing the argument or calling super.enviar, so nothing is
		// sent through this entry point.
		return false;
	}
	
}
