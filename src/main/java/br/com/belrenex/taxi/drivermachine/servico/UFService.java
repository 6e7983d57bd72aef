/*
 * Supplies UF data from a bundled raw resource instead of the network. enviar reads R.raw.uf,
 * parses it through prepareToReceive, and passes the result straight to the callback before
 * returning true.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.UFObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class UFService extends CoreCommJ {

	private DefaultObj objeto;

	private static final String URL = "uf";
	
	public UFService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, UFObj.class);
		
		return objeto;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = objeto;

		String resposta = null;
		
		resposta = Util.readRawData(ctx, R.raw.uf);

		((ICallback) callback).callback(null, prepareToReceive(resposta));
		
		return true;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		// No request map is needed because enviar never calls super.enviar.
		return null;
	}
}
