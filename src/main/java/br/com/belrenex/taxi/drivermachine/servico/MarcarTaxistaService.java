/*
 * Posts a link between a client and a driver to passageiro/marcarTaxista, with the link type sent
 * as tipo_relacionamento, and shows no progress. A MarcarTaxistaObj given to enviar is stored,
 * turned into four parameters by prepareToSend, and replaced by the Gson-parsed reply in
 * prepareToReceive.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
* Classe de comunicação com o servidor 
*/
public class MarcarTaxistaService extends CoreCommJ {

	private static final String URL = "passageiro/marcarTaxista";

	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String TAXISTA_ID = "taxista_id";
	/**
	 * The constant name is short, but the key that goes out is tipo_relacionamento.
	 */
	private static final String TIPO = "tipo_relacionamento";
	
	private MarcarTaxistaObj objeto;

	public MarcarTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		objeto = gson.fromJson(ret, MarcarTaxistaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Needs enviar to have set objeto first; the HashMap keeps no insertion order, so the
		// order of parameters is not fixed.
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		addParam(params, TAXISTA_ID, objeto.getTaxista_id());
		addParam(params, TIPO, objeto.getTipo_relacionamento());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (MarcarTaxistaObj) objeto;
		return super.enviar();
	}
	
}
