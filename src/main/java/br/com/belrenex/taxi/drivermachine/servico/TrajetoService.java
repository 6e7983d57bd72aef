/*
 * Fetches the route of a ride request identified by the user id and the request id, and parses the
 * reply into a TrajetoObj. enviar must store the request before prepareToSend runs, since
 * prepareToSend reads both ids from it; the reply then replaces the stored object.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TrajetoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrajetoService extends CoreCommJ {

	private TrajetoObj objeto;

	private static final String URL_TRAJETO = "solicitacao/trajeto";
	
	private static final String USER_ID = "user_id";
	
	private static final String SOLICITACAO_ID = "id";

	public TrajetoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_TRAJETO, true);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, TrajetoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> map = new HashMap<String, Object>();

		addParam(map, USER_ID, objeto.getUser_id());
		// The request id goes out under the plain key id, not under a prefixed name.
		addParam(map, SOLICITACAO_ID, objeto.getId());

		return map;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (TrajetoObj) objeto;
		return super.enviar();
	}

}
