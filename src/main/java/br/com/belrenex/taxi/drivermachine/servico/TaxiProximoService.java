/*
 * Asks the server for taxis near a point, sending the user id and the point's latitude and
 * longitude, and parses the reply into a TaxiProximoObj. The request object given to enviar is
 * kept in objeto, which prepareToSend reads and prepareToReceive overwrites with the response.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TaxiProximoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiProximoService extends CoreCommJ {

	private TaxiProximoObj objeto;

	private static final String URL = "taxi/proximos";
	
	private static final String USER_ID = "user_id";
	
	private static final String LATITUDE = "lat";
	
	private static final String LONGITUDE = "lng";
	
	/**
	 * Public constant; 1000 * 30 evaluates to 30000, which is 30 seconds if counted in
	 * milliseconds.
	 */
	public static final long REPEAT_TIME = 1000 * 30;
	
	public TaxiProximoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, TaxiProximoObj.class);
		
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> map = new HashMap<String, Object>();

		addParam(map, USER_ID, objeto.getUser_id());
		addParam(map, LATITUDE, objeto.getLatitude());
		addParam(map, LONGITUDE, objeto.getLongitude());

		return map;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (TaxiProximoObj) objeto;
		return super.enviar();
	}

}
