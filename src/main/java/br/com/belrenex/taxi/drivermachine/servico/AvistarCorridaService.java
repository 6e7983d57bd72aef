/*
 * Reports to solicitacao20/vista that the driver has seen a ride request, sending the driver id
 * and the request id. enviar stores the request object so prepareToSend can read it, and
 * prepareToReceive replaces that field with the Gson-parsed reply and returns it.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.AvistarCorridaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AvistarCorridaService extends CoreCommJ {

	private static final String TAXI_ID = "taxista_id";
	private static final String SOLICITACAO_ID = "id";
	private static final String URL = "solicitacao20/vista";

	private AvistarCorridaObj objeto;

	public AvistarCorridaService(Context context, ICallback callback) {
		super(context, callback, URL, false);
		// Forces retry and hides the progress indicator for this call.
		setForceRetry(true);
		setShowProgress(false);
	}

	/**
	 * Recebe o retorno do serviço
	 */
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson(); 
		objeto = gson.fromJson(result, AvistarCorridaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		return params;
	}

	/**
	 * Efetua o envio para o web service
	 * 
	 * @param objBase
	 * @return
	 */
	@Override
	public boolean enviar(DefaultObj objBase) {
		// The cast throws ClassCastException if another DefaultObj subtype is passed, so nothing
		// is sent in that case.
		objeto = (AvistarCorridaObj) objBase;
		return super.enviar();
	}

}
