/*
 * Tells solicitacao20/rejeitada that a driver rejects a request, sending only the driver id and
 * the request id. enviar stores the RejeitarCorridaObj, prepareToSend reads it, and
 * prepareToReceive swaps in the parsed reply; no progress is shown.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.RejeitarCorridaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
* Classe de comunicação com o servidor 
*/
public class RejeitarCorridaService extends CoreCommJ {

	private static final String URL = "solicitacao20/rejeitada";
	
	private static final String TAXI_ID = "taxista_id";
	private static final String SOLICITACAO_ID = "id";

	private RejeitarCorridaObj objeto;
	
	public RejeitarCorridaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		objeto = gson.fromJson(ret, RejeitarCorridaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Unlike most services here, no user_id is sent; only these two keys go out.
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (RejeitarCorridaObj) objeto;
		return super.enviar();
	}
	
}
