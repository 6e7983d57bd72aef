/*
 * Requests the history of finished rides for a driver in one month. enviar stores the
 * HistoricoCorridasFinalizadasObj, and prepareToSend sends its user id, driver id, month and year.
 * prepareToReceive parses the reply into a new object that replaces the stored query.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HistoricoCorridasFinalizadasService extends CoreCommJ {
	private static final String URL = "solicitacao/historico";
	private static final String USER_ID = "user_id";	
	private static final String TAXISTA_ID = "taxista_id";			
	private static final String MES = "mes";			
	private static final String ANO = "ano";			
	
	private HistoricoCorridasFinalizadasObj objeto;	
	
	public HistoricoCorridasFinalizadasService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		objeto = gson.fromJson(jsonResp, HistoricoCorridasFinalizadasObj.class);
		// The query fields are not copied onto the reply, so the month and year sent are lost
		// unless the JSON returns them.
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {		
		HashMap<String, Object> params = new HashMap<String, Object>();									
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXISTA_ID, objeto.getTaxista_id());
		// Month and year are sent exactly as the getters return them, with no range check or
		// formatting here.
		addParam(params, MES, objeto.getMes());
		addParam(params, ANO, objeto.getAno());
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (HistoricoCorridasFinalizadasObj) obj;
		return super.enviar();	
	}
}
