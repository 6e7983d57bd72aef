/*
 * Fetches scheduled rides from solicitacao20/listaProgramadas and shows progress. enviar keeps the
 * CorridasProgramadasObj, and prepareToSend sends its user_id and taxista_id. prepareToReceive
 * replaces that object with the Gson-parsed reply and returns it.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CorridasProgramadasService extends CoreCommJ {

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";

	private static final String URL_DETALHES = "solicitacao20/listaProgramadas";

	private CorridasProgramadasObj objeto;

	public CorridasProgramadasService(Context context, ICallback callback) {
		super(context, callback, URL_DETALHES, true);
		setShowProgress(true);
	}

	/**
	 * Recebe o retorno do serviço
	 */
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		objeto = gson.fromJson(result, CorridasProgramadasObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Both ids come from the object stored by enviar, so calling this first would dereference
		// a null objeto.
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getTaxista_id());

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
		// A DefaultObj of another type makes the cast throw before anything is sent.
		objeto = (CorridasProgramadasObj) objBase;
		return super.enviar();
	}
}
