/*
 * Logs the driver out through taxista/logout, sending user id, login and id, and shows the
 * fazendoLogout string as the progress message while the call runs. enviar stores the request and
 * prepareToSend builds the parameters from it. prepareToReceive swaps in the parsed reply but
 * keeps the request's login on it.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.LogoutTaxistaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
* Classe de comunicação com o servidor 
*/
public class LogoutTaxistaService extends CoreCommJ {

	private static final String URL = "taxista/logout";

	private static final String USER_ID = "user_id";
	private static final String LOGIN = "login";
	private static final String ID = "id";
	
	private LogoutTaxistaObj objeto;
	/**
	 * Scratch slot used only inside prepareToReceive to carry the login across the replacement of
	 * objeto.
	 */
	private String login_aux;
	
	public LogoutTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.fazendoLogout);
	}

	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		// The login is read before objeto is replaced, because the parsed reply becomes the new
		// objeto and the login is copied onto it; without this step the returned object would
		// carry only whatever login the reply JSON holds.
		login_aux = objeto.getLogin();
		objeto = gson.fromJson(ret, LogoutTaxistaObj.class);
		objeto.setLogin(login_aux);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, LOGIN, objeto.getLogin());
		addParam(params, ID, objeto.getId());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		// The cast throws ClassCastException for any other DefaultObj type.
		this.objeto = (LogoutTaxistaObj) objeto;
		return super.enviar();
	}
	
}
