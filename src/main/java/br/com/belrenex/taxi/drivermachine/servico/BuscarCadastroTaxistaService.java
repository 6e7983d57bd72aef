/*
 * Looks up a driver's registration at taxista/pesquisa and shows a loading-data message while it
 * runs. enviar keeps the request object, and prepareToSend sends its user_id plus the driver id
 * under the key id. prepareToReceive parses the reply with Gson into the same field and returns
 * it.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *  Pesquisa o cadastro do taxista; envia os params user_id e id.
 * 
 */
public class BuscarCadastroTaxistaService extends CoreCommJ {

	private static final String USER_ID = "user_id";
	private static final String TAXISTA = "id";
	private static final String URL = "taxista/pesquisa";

	private BuscarCadastroTaxistaObj objeto;

	public BuscarCadastroTaxistaService(Context context, ICallback callback) {
		super(context, callback, URL, true);
		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		// ctx comes from the base class, and the text is read from the app's string resources
		// instead of the default message.
		return ctx.getResources().getString(R.string.carregandoDados);
	}
	
	/**
	 * Recebe o retorno do serviço
	 */
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson(); 
		objeto = gson.fromJson(result, BuscarCadastroTaxistaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {

		HashMap<String, Object> params = new HashMap<String, Object>();

		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXISTA, objeto.getId());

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
		// The object must be a BuscarCadastroTaxistaObj, or the cast throws before anything is
		// sent.
		objeto = (BuscarCadastroTaxistaObj) objBase;
		return super.enviar();
	}
}
