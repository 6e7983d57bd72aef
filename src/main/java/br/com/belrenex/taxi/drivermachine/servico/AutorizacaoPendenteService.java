/*
 * Queries solicitacao/pendenteAutorizacao with the user and driver IDs. The request is an
 * AutorizacaoPendenteObj held in objeto, while the reply is parsed into a different type,
 * DetalhesCorridaClienteObj, held in obj. objeto therefore still holds the request after a reply.
 * The constructor passes true where the other services here pass false.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutorizacaoPendenteService extends CoreCommJ {
	private static final String URL = "solicitacao/pendenteAutorizacao";
	private static final String USER_ID = "user_id";
	private static final String TAXISTA_ID = "taxista_id";

	private AutorizacaoPendenteObj objeto;
	private DetalhesCorridaClienteObj obj;

	public AutorizacaoPendenteService(Context ctx, ICallback iCallback) {
		super(ctx, iCallback, URL, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String strEntrada) {
		// The reply goes to obj, not objeto, so the request object survives.
		obj = new Gson().fromJson(strEntrada, DetalhesCorridaClienteObj.class);
		return obj;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> paramsEntrada = new HashMap<String, Object>();

		addParam(paramsEntrada, USER_ID, objeto.getUser_id());
		addParam(paramsEntrada, TAXISTA_ID, objeto.getTaxista_id());

		return paramsEntrada;
	}

	@Override
	public boolean enviar(DefaultObj _entrada) {
		// Must precede prepareToSend, which reads objeto.
		this.objeto = (AutorizacaoPendenteObj) _entrada;
		return super.enviar();
	}
}
