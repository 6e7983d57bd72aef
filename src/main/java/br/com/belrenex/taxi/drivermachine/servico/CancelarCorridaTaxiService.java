/*
 * Cancels a ride request at solicitacao/cancelamento. Before sending, enviar marks the stored
 * request setup as modified. It then fills the request with the current GPS latitude and longitude
 * and the app version, so callers only supply the ids and the cancellation reason. prepareToSend
 * turns those seven fields into parameters, and prepareToReceive overwrites the stored object with
 * the parsed reply.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Cancela a solicitação: envia user_id, taxista_id, id da solicitação,
 * motivo_cancelamento_id, lat e lng da posição atual e a versao do app.
 * 
 */
public class CancelarCorridaTaxiService extends CoreCommJ {

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	private static final String SOLICITACAO_ID = "id";
	private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";
	private static final String LATITUDE = "lat";
	private static final String LONGITUDE = "lng";
	private static final String VERSAO = "versao";
	
	private static final String URL = "solicitacao/cancelamento";

	private CancelarCorridaTaxiObj objeto;

	public CancelarCorridaTaxiService(Context context, ICallback callback) {
		super(context, callback, URL, false);
		setShowProgress(true);
	}

	/**
	 * Recebe o retorno do serviço
	 */
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson(); 
		objeto = gson.fromJson(result, CancelarCorridaTaxiObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {

		HashMap<String, Object> params = new HashMap<String, Object>();

		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		addParam(params, MOTIVO_CANCELAMENTO_ID,
				objeto.getMotivo_cancelamento_id());
		addParam(params, LATITUDE, objeto.getLatitude());
		addParam(params, LONGITUDE, objeto.getLongitude());
		addParam(params, VERSAO, objeto.getVersao());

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
		// The cast and the assignment come first because the setters below change this same
		// object.
		objeto = (CancelarCorridaTaxiObj) objBase;
		
		// Flags the stored request setup as changed. CorridasDisponiveisService and
		// DetalhesCorridaTaxistaService clear this same flag when they send.
		SolicitacaoSetupObj obj = SolicitacaoSetupObj.carregar(ctx);
	    obj.setHouveModificacao();
	    
		LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(ctx);
		
		// Position is read from the location retriever singleton at send time and overwrites any
		// latitude or longitude the caller set. getCurrentGPSData is called once for each
		// coordinate.
		objeto.setLatitude(locationGooglePlayRetriever.getCurrentGPSData().getLatitude());
		objeto.setLongitude(locationGooglePlayRetriever.getCurrentGPSData().getLongitude());
		// The version is filled here as well, so the caller does not have to set it.
		objeto.setVersao(ManagerUtil.getAppVersion(ctx));
		
		return super.enviar();
	}

}
