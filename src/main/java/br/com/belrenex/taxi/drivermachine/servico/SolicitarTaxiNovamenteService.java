/*
 * Posts to solicitacao/novaBaseadaExistente with the user id, a request id and a client id,
 * showing progress while the call runs. enviar stores the SolicitarTaxiNovamenteObj and
 * prepareToSend builds the three parameters from it. prepareToReceive replaces it with the
 * Gson-parsed reply.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.SolicitarTaxiNovamenteObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
* Classe de comunicação com o servidor 
*/
public class SolicitarTaxiNovamenteService extends CoreCommJ {

	private static final String URL_SOLICITAR_TAXI = "solicitacao/novaBaseadaExistente";

	private static final String USER_ID = "user_id";
	/**
	 * The request id is sent under the plain key id.
	 */
	private static final String SOLICITACAO_ID = "id";
	private static final String CLIENTE_ID = "cliente_id";
	
	private SolicitarTaxiNovamenteObj objeto;

	public SolicitarTaxiNovamenteService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_SOLICITAR_TAXI, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		// The reply replaces the request object, so after a response objeto no longer holds the
		// ids that were sent.
		objeto = gson.fromJson(ret, SolicitarTaxiNovamenteObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		// The cast throws ClassCastException for any other DefaultObj type.
		this.objeto = (SolicitarTaxiNovamenteObj) objeto;
		return super.enviar();
	}
	
}
