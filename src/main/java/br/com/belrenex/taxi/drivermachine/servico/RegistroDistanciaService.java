/*
 * Sends a ride's distance to solicitacao/registroDistancia along with user, driver and request
 * ids, with no progress shown. enviar stores a RegistroDistanciaObj, and prepareToSend turns it
 * into four parameters. prepareToReceive parses the reply into a new RegistroDistanciaObj that
 * replaces the stored one.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.RegistroDistanciaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
* Classe de comunicação com o servidor para registrar a distância de uma corrida. 
*/
public class RegistroDistanciaService extends CoreCommJ {
	
	private static final String URL = "solicitacao/registroDistancia";

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	/**
	 * The request id is sent under the key id, not solicitacao_id.
	 */
	private static final String SOLICITACAO_ID = "id";
	private static final String DISTANCIA = "distancia";

	private RegistroDistanciaObj objeto;
	
	public RegistroDistanciaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(false);
	}

	/* 
	* Quer dizer que o servidor devolveu alguma coisa.
	*/
	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		objeto = gson.fromJson(ret, RegistroDistanciaObj.class);
		return objeto;
	}

	/* 
	* Prepara os dados para o servidor
	*/
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		// distancia goes into the map as whatever type getDistancia returns; no conversion or
		// rounding happens here.
		addParam(params, DISTANCIA, objeto.getDistancia());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		// The cast throws ClassCastException for any other DefaultObj type; prepareToSend depends
		// on this field being set.
		this.objeto = (RegistroDistanciaObj) objeto;
		return super.enviar();
	}


}
