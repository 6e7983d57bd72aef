/*
 * Sends a login to the forgotten-password endpoint and parses the reply with Gson. enviar keeps
 * the EsqueciSenhaObj so that prepareToSend can read the user id and login from it.
 * prepareToReceive then swaps in the parsed response object.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EsqueciSenhaService extends CoreCommJ {
	private static final String URL_ESQUECI = "taxista/esqueci";
	private static final String USER_ID = "user_id";
	private static final String LOGIN = "login";
	
	private EsqueciSenhaObj objeto;
	
	public EsqueciSenhaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_ESQUECI, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		objeto = gson.fromJson(jsonResp, EsqueciSenhaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> params = new HashMap<String, Object>();			
		addParam(params, USER_ID, objeto.getUser_id());
		// Only these two fields are sent, and any other data on the object stays on the device.
		addParam(params, LOGIN, objeto.getLogin());		
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		// Passing anything other than an EsqueciSenhaObj throws ClassCastException here, before
		// sending.
		objeto = (EsqueciSenhaObj) obj;
		return super.enviar();	
	}
	
}
