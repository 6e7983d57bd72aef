/*
 * Sends a new ride request to solicitacao20/nova through CoreCommJ with the progress display off.
 * enviar stores the AbrirCorridaObj, prepareToSend turns it into parameters, and prepareToReceive
 * parses the reply with Gson into the same type.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.AbrirCorridaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AbrirCorridaService extends CoreCommJ {
	private static final String URL_SOLICITAR_TAXI = "solicitacao20/nova";

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	private static final String SOLICITACAO = "solicitacao";

	private AbrirCorridaObj objeto;

	public AbrirCorridaService(Context ctx, ICallback iCallback) {
		super(ctx, iCallback, URL_SOLICITAR_TAXI, false);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String strEntrada) {
		// The reply replaces the stored request, so later reads of objeto see the server's fields.
		objeto = new Gson().fromJson(strEntrada, AbrirCorridaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		HashMap<String, Object> paramsEntrada = new HashMap<String, Object>();
		addParam(paramsEntrada, USER_ID, objeto.getUser_id());
		addParam(paramsEntrada, TAXI_ID, objeto.getTaxista_id());
		// The nested solicitacao object goes out as one JSON string parameter, not as separate
		// fields.
		addParam(paramsEntrada, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));

		return paramsEntrada;
	}

	@Override
	public boolean enviar(DefaultObj _entrada) {
		// Must run before prepareToSend, which dereferences objeto.
		this.objeto = (AbrirCorridaObj) _entrada;
		return super.enviar();
	}
}
