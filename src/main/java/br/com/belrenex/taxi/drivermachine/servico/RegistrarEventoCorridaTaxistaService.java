/*
 * Records a ride event, the registro value, for a request at solicitacao/registroCorrida, sending
 * user, driver and request ids plus the device's position. enviar first marks the stored request
 * setup as modified. It then fills lat and lng from the current GPS fix when one exists, and only
 * then starts the send. prepareToReceive replaces objeto with the parsed reply but copies the sent
 * registro onto it.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
* Classe de comunicação com o servidor 
*/
public class RegistrarEventoCorridaTaxistaService extends CoreCommJ {

	private static final String URL = "solicitacao/registroCorrida";

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	private static final String SOLICITACAO_ID = "id";
	private static final String REGISTRO = "registro";
	private static final String LAT = "lat";
	private static final String LNG = "lng";
	
	private RegistrarEventoCorridaTaxistaObj objeto;
	private String registro_aux;
	
	public RegistrarEventoCorridaTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		// registro is saved before the swap so the returned object still reports which event was
		// sent, whatever the reply contains.
		registro_aux = objeto.getRegistro();
		objeto = gson.fromJson(ret, RegistrarEventoCorridaTaxistaObj.class);
		objeto.setRegistro(registro_aux);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		addParam(params, REGISTRO, objeto.getRegistro());
		// lat and lng hold the GPS position read in enviar when a fix was available, otherwise
		// what the caller set.
		addParam(params, LAT, objeto.getLat());
		addParam(params, LNG, objeto.getLng());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (RegistrarEventoCorridaTaxistaObj) objeto;
		
		//seta a modificação no objeto de setup da solicitação
		SolicitacaoSetupObj solicitacaoSetUp = SolicitacaoSetupObj.carregar(ctx);
		// The flag is set before super.enviar runs, so it is set regardless of how the send turns
		// out.
		solicitacaoSetUp.setHouveModificacao();
		
		LocationGooglePlayRetriever locGPlay = LocationGooglePlayRetriever.getInstance(ctx);
		GPSDataObj dt = locGPlay.getCurrentGPSData();
		// With no current fix, lat and lng keep whatever the caller put in the object, possibly
		// nothing.
		if (dt!=null){
			this.objeto.setLat(dt.getLatitude());
			this.objeto.setLng(dt.getLongitude());
		}
		
		return super.enviar();
	}
	
}
