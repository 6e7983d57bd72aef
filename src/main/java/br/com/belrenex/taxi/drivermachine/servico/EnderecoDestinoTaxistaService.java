/*
 * Sends a request's destination address for a user and parses the reply. enviar keeps the
 * EnderecoDestinoObj, prepareToSend reads it to build two parameters, and prepareToReceive
 * replaces it with the object Gson parses from the response. Both hooks share the objeto field, so
 * enviar must set it before the base send runs.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.EnderecoDestinoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnderecoDestinoTaxistaService extends CoreCommJ {
	private static final String URL = "solicitacao/enderecoDestino";
	private static final String USER_ID = "user_id";
	private static final String SOLICITACAO = "solicitacao";			
	
	private EnderecoDestinoObj objeto;	
	
	public EnderecoDestinoTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(false);
	}

	@Override
	protected String getProgressMessage() {		
		// The message text comes from the app's string resources, so it follows the device locale.
		return ctx.getResources().getString(R.string.dadosVeiculo);
	}
	
	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		objeto = gson.fromJson(jsonResp, EnderecoDestinoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		HashMap<String, Object> params = new HashMap<String, Object>();									
		addParam(params, USER_ID, objeto.getUser_id());
		// The nested request object is serialised into one JSON string and sent as a single form
		// value, not as separate fields.
		addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		// Any other DefaultObj subtype makes this cast throw ClassCastException before any request
		// is made.
		objeto = (EnderecoDestinoObj) obj;
		return super.enviar();	
	}
	
}
