/*
 * Loads configuration from the configuracao path without showing progress. enviar stores the
 * ConfiguracaoObj, prepareToSend builds parameters from it, and prepareToReceive replaces it with
 * the Gson-parsed reply.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *  Busca as configuracoes; o param taxista_id so e enviado quando
 *         informado.
 */
public class ConfiguracaoTaxistaService extends CoreCommJ {

	private static final String TAXISTA_ID = "taxista_id";
	private static final String URL = "configuracao";

	private ConfiguracaoObj objeto;

	public ConfiguracaoTaxistaService(Context context, ICallback callback) {
		super(context, callback, URL, true);
		setShowProgress(false);
	}

	/**
	 * Recebe o retorno do serviço
	 */
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		objeto = gson.fromJson(result, ConfiguracaoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {

		HashMap<String, Object> params = new HashMap<String, Object>();

		// Util.ehVazio decides whether taxista_id is present. When it is empty the map stays empty
		// and the request goes out with no parameters. This uses params.put directly instead of
		// addParam.
		if (!Util.ehVazio(objeto.getTaxista_id()))
			params.put(TAXISTA_ID, objeto.getTaxista_id());
		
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
		// The cast fails if another DefaultObj type is passed.
		objeto = (ConfiguracaoObj) objBase;
		return super.enviar();
	}
}
