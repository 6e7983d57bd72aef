/*
 * Sends a driver's vehicle data: the user id, the record id, and the vehicle object encoded as a
 * JSON string. enviar stores the request, prepareToSend builds the map from it, and
 * prepareToReceive parses the reply into a TratarDadosVeiculoObj. A progress message about
 * confirming the vehicle is shown while the call runs.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;
import android.util.Log;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TratarDadosVeiculoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarDadosVeiculoService extends CoreCommJ {

	private TratarDadosVeiculoObj objeto;

	private static final String URL = "taxista/veiculo";
	
	private static final String USER_ID = "user_id";
	
	private static final String VEICULO = "veiculo";
	
	private static final String TAXI_ID = "id";

	public TratarDadosVeiculoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, TratarDadosVeiculoObj.class);
		
		return objeto;	
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();

		Map<String, Object> map = new HashMap<String, Object>();

		addParam(map, USER_ID, objeto.getUser_id());
		addParam(map, TAXI_ID, objeto.getId());
		// Gson turns the vehicle into one JSON string, so the server receives it as a single
		// parameter value.
		addParam(map, VEICULO, gson.toJson(objeto.getVeiculo()));
		
		// Writes the whole parameter map, serialized vehicle included, to the log at error level
		// on every send.
		Log.e("veiculo taxista--->", map.toString());
		
		return map;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (TratarDadosVeiculoObj) objeto;
		return super.enviar();
	}
	
	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.confirmandoVeiculo);
	}
	
}
