/*
 * Changes the driver's password by sending the user id, login, current password, new password and
 * its confirmation. enviar stores the request object, and prepareToSend copies its five fields
 * into the map under the keys declared above. prepareToReceive parses the reply into a
 * TrocarSenhaObj. A progress message is shown during the call.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TrocarSenhaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrocarSenhaService extends CoreCommJ {

	private TrocarSenhaObj objeto;

	private static final String URL = "taxista/trocaSenha";
	
	private static final String USER_ID = "user_id";
	
	private static final String LOGIN = "login";
	
	private static final String SENHA = "senha_atual";
	
	private static final String NOVA_SENHA = "nova_senha";
	
	private static final String CONFIRMACAO_NOVA_SENHA = "confirmacao";
	
	public TrocarSenhaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, TrocarSenhaObj.class);
		
		return objeto;	
	}

	@Override
	protected Map<String, Object> prepareToSend() {

		Map<String, Object> map = new HashMap<String, Object>();

		addParam(map, USER_ID, objeto.getUser_id());
		addParam(map, LOGIN, objeto.getLogin());
		addParam(map, SENHA, objeto.getSenha());
		addParam(map, NOVA_SENHA, objeto.getNova_senha());
		// The confirmation is sent as given, and no comparison with the new password is made here,
		// so a mismatch reaches the server unchanged.
		addParam(map, CONFIRMACAO_NOVA_SENHA, objeto.getConfirmacao());
		
		return map;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (TrocarSenhaObj) objeto;
		return super.enviar();
	}
	
}
