/*
 * Requests the status of a ride for a driver and returns the parsed status object, tagged with the
 * ids it was asked about. enviar refuses to send when the device is offline; otherwise it stores
 * the request object and hands off to the base class. prepareToSend builds the three-parameter
 * body and remembers the ids, and prepareToReceive writes them back onto the newly parsed
 * response.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StatusCorridaTaxistaService extends CoreCommJ {

	private StatusCorridaTaxistaObj objeto;

	private boolean retry = false;
	
	private static final String URL_DETALHES = "solicitacao20/status";
	
	private static final String USER_ID = "user_id";
	
	private static final String TAXI_ID = "taxista_id";

	private static final String SOLICITACAO_ID = "id";
	
	private String t_id;
	
	private String u_id;
	
	private String s_id;

	public StatusCorridaTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_DETALHES, true);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, StatusCorridaTaxistaObj.class);
		// The parsed response replaces objeto, so the ids captured in prepareToSend are copied
		// back onto it. The returned object therefore carries the ids of the last request that was
		// built.
		objeto.setTaxista_id(t_id);
		objeto.setId(s_id);
		objeto.setUser_id(u_id);
		
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> map = new HashMap<String, Object>();

		addParam(map, USER_ID, objeto.getUser_id());
		addParam(map, TAXI_ID, objeto.getTaxista_id());
		addParam(map, SOLICITACAO_ID, objeto.getId());
		
		t_id = objeto.getTaxista_id();
		u_id = objeto.getUser_id();
		s_id = objeto.getId();

		return map;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		if(!ManagerUtil.isDeviceOnline(ctx))
			return false;
		
		this.objeto = (StatusCorridaTaxistaObj) objeto;
		return super.enviar();
	}

}
