/*
 * Posts a completed request for authorization. enviar stores the EnviarFinalizacaoObj, and
 * prepareToSend builds the user id plus the request serialised as JSON. prepareToReceive parses
 * the response into a new object of the same type. The objeto field holds the outgoing data until
 * the reply overwrites it.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.EnviarFinalizacaoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnviarFinalizacaoService extends CoreCommJ {
	private static final String URL = "solicitacao/autorizar";
	private static final String USER_ID = "user_id";
	private static final String SOLICITACAO = "solicitacao";			
	
	private EnviarFinalizacaoObj objeto;	
	
	public EnviarFinalizacaoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}
	
	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		// After this assignment the outgoing data is gone, and only the fields present in the
		// server's JSON remain.
		objeto = gson.fromJson(jsonResp, EnviarFinalizacaoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		HashMap<String, Object> params = new HashMap<String, Object>();									
		addParam(params, USER_ID, objeto.getUser_id());
		// The solicitacao value travels as JSON text inside one form parameter.
		addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (EnviarFinalizacaoObj) obj;
		return super.enviar();	
	}
	
}
