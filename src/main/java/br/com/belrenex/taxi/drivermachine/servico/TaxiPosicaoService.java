/*
 * Reports the driver's current position and trip metrics to the server. enviar stores the position
 * object and delegates to the base class. prepareToSend turns that object into ten named
 * parameters, and prepareToReceive parses the reply into a new TaxiPosicaoObj that replaces the
 * stored one. Progress display is switched off in the constructor.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiPosicaoService extends CoreCommJ {

	private TaxiPosicaoObj objeto;

	private static final String URL = "taxi/posicao";
	
	private static final String USER_ID = "user_id";
	
	private static final String TAXI_ID = "taxista_id";
	
	private static final String LATITUDE = "lat";
	
	private static final String LONGITUDE = "lng";
	
	private static final String KM = "km";
	
	private static final String SEC = "sec";
	
	private static final String ACURACIA = "acu";
	
	private static final String VELOCIDADE = "vel";
	
	private static final String TEMPO_DECORRIDO = "ert";
	
	private static final String FLUXO = "fluxo";
	
	public TaxiPosicaoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, TaxiPosicaoObj.class);
		
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> map = new HashMap<String, Object>();

		// objeto must already have been set by enviar when this runs, or the getter calls fail.
		// Each value goes out under the short key from the constants above; for example, acuracia
		// is sent as acu and tempo decorrido as ert.
		addParam(map, USER_ID, objeto.getUser_id());
		addParam(map, TAXI_ID, objeto.getTaxista_id());
		addParam(map, LATITUDE, objeto.getLatitude());
		addParam(map, LONGITUDE, objeto.getLongitude());
		addParam(map, KM, objeto.getKm());
		addParam(map, SEC, objeto.getSec());
		addParam(map, ACURACIA, objeto.getAcuracia());
		addParam(map, VELOCIDADE, objeto.getVelocidade());
		addParam(map, TEMPO_DECORRIDO, objeto.getTempoDecorrido());
		addParam(map, FLUXO, objeto.getFluxo());

		return map;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (TaxiPosicaoObj) objeto;
		return super.enviar();
	}

}
