/*
 * Requests statistics for a driver. enviar holds the EstatisticasObj, and prepareToSend sends its
 * taxista id and user id. prepareToReceive parses the Gson reply into a new EstatisticasObj that
 * replaces the held one. The objeto field is the only state shared between the two hooks.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.EstatisticasObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EstatisticasService extends CoreCommJ {
	private static final String URL = "taxista/estatisticas";
	private static final String USER_ID = "user_id";
	private static final String TAXISTA_ID = "taxista_id";
	private static final String SOLICITACAO = "solicitacao";			
	
	
	private EstatisticasObj objeto;

	public EstatisticasService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(true);
	}
	
	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		// The reply is parsed into a fresh object, so the ids that were sent appear on it only if
		// the server's JSON includes them.
		objeto = gson.fromJson(jsonResp, EstatisticasObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		HashMap<String, Object> params = new HashMap<String, Object>();									
		// Only the driver id and user id are sent.
		addParam(params, TAXISTA_ID, objeto.getTaxista_id());
		addParam(params, USER_ID, objeto.getUser_id());		
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (EstatisticasObj) obj;
		return super.enviar();	
	}
	
}
