/*
 * Sends the driver's acceptance of a request, with the current GPS position, to
 * solicitacao/aceitar. Retry forcing and the progress display are on. enviar drops repeated
 * state-0 acceptances inside a time window kept in a static timestamp. It then fills lat and lng
 * from LocationGooglePlayRetriever and hands over to CoreCommJ. prepareToSend reads the stored
 * object, and prepareToReceive replaces it with the parsed reply.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AceitarCorridaService extends CoreCommJ {
	private static final String URL = "solicitacao/aceitar";
	/**
	 * Length of the repeat window in milliseconds.
	 */
	private static final long OFFSET = 5000L;

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	private static final String VERSAO = "versao";
	private static final String SOLICITACAO_ID = "id";
	private static final String ESTADO = "pos_aceite";
	private static final String LAT = "lat";
	private static final String LNG = "lng";

	private AceitarCorridaObj objeto;
	/**
	 * Static, so the window covers every instance; the starting 0 lets the first call through.
	 */
	private static long momentoAceite = 0; 
	private static long ultimoEstado;
	
	public AceitarCorridaService(Context ctx, ICallback iCallback) {
		super(ctx, iCallback, URL, false);
		setForceRetry(true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String strEntrada) {
		objeto = new Gson().fromJson(strEntrada, AceitarCorridaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> paramsEntrada = new HashMap<String, Object>();

		addParam(paramsEntrada, USER_ID, objeto.getUser_id());
		addParam(paramsEntrada, TAXI_ID, objeto.getTaxista_id());
		addParam(paramsEntrada, VERSAO, objeto.getVersao());
		addParam(paramsEntrada, SOLICITACAO_ID, objeto.getId());
		addParam(paramsEntrada, ESTADO, objeto.getEstadoAceite());
		addParam(paramsEntrada, LAT, objeto.getLat());
		addParam(paramsEntrada, LNG, objeto.getLng());

		return paramsEntrada;
	}

	@Override
	public synchronized boolean enviar(DefaultObj _entrada) {
		// Runs before the window check, so it also happens for calls that are dropped.
		ManagerUtil.eliminarLoopSom();
		
		// Se passou menos de 5 segundos desde o ultimo aceite
		// nao envia um novo sinal de aceite
		if( (momentoAceite + OFFSET) > System.currentTimeMillis() &&
			((AceitarCorridaObj) _entrada).getEstadoAceite() == 0 ){
			// Example: last sent at 10000 ms and now 13000: 10000 + 5000 = 15000 > 13000 and the
			// estado is 0, so this reports success without sending. At 16000 it goes out. Non-zero
			// estados are never dropped.
			return true;
		}

		// Updated on every send that gets through, non-zero estados included, which restarts the
		// window.
		momentoAceite = System.currentTimeMillis();
		this.objeto = (AceitarCorridaObj) _entrada;
		
		GPSDataObj gpsData = LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData();
		// The caller's coordinates are always replaced by the current GPS reading.
		objeto.setLat(gpsData.getLatitude());
		objeto.setLng(gpsData.getLongitude());
		
		return super.enviar();
	}

}
