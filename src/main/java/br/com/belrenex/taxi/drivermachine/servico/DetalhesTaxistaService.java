/*
 * Fetches driver details for one request. enviar stores the outgoing DetalhesTaxistaObj.
 * prepareToSend turns its user, client and request ids into form parameters and keeps a copy of
 * each. prepareToReceive parses the reply with Gson and writes those saved ids onto it, so the
 * returned object carries the same keys as the query. The three saved ids are the only state
 * carried from sending to receiving.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesTaxistaService extends CoreCommJ {
	private static final String URL_DETALHES = "solicitacao/detalhesTaxista";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String SOLICITACAO_ID = "id";
	
	private DetalhesTaxistaObj objeto;
	/**
	 * Copies of the ids that were sent, captured in prepareToSend. They stay null until a send has
	 * been prepared.
	 */
	private String c_id;
	private String u_id;
	private String s_id;
	
	public DetalhesTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_DETALHES, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		objeto = gson.fromJson(jsonResp, DetalhesTaxistaObj.class);
		// The parsed reply has replaced objeto, so the ids must come from the saved fields.
		// prepareToReceive therefore relies on prepareToSend having run first on this instance.
		objeto.setCliente_id(c_id);
		objeto.setId(s_id);
		objeto.setUser_id(u_id);		
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> params = new HashMap<String, Object>();			
		addParam(params, USER_ID,  objeto.getUser_id());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());		
		addParam(params, SOLICITACAO_ID, objeto.getId());
		
		c_id=objeto.getCliente_id();
		u_id=objeto.getUser_id();
		s_id=objeto.getId();
		
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (DetalhesTaxistaObj) obj;
		return super.enviar();	
	}
	
}
