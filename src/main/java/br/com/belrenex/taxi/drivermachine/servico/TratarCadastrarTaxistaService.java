/*
 * Submits a driver's registration: the user id plus the whole driver record, encoded as a single
 * JSON string. enviar keeps the record, prepareToSend builds the two parameters, and
 * prepareToReceive parses the server reply into a new TratarCadastrarTaxistaObj. The constructor
 * passes false to the base class and turns on a progress message that depends on the vehicle type.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarCadastrarTaxistaService extends CoreCommJ {

	private TratarCadastrarTaxistaObj objeto;

	private static final String URL = "taxista";
	
	private static final String USER_ID = "user_id";
	
	private static final String TAXISTA = "taxista";

	public TratarCadastrarTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		objeto = new Gson().fromJson(json, TratarCadastrarTaxistaObj.class);
		
		return objeto;	
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();

		Map<String, Object> map = new HashMap<String, Object>();

		addParam(map, USER_ID, objeto.getUser_id());
		// The nested driver object is serialized with Gson, so it travels as one string value
		// rather than as separate fields.
		addParam(map, TAXISTA, gson.toJson(objeto.getTaxista()));
		
		return map;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (TratarCadastrarTaxistaObj) objeto;
		return super.enviar();
	}
	
	@Override
	protected String getProgressMessage() {
		
		// the result of this check is not used for the message
		if(!Util.isMotoTaxi(ctx))
			Util.isTaxiExecutivo(ctx);
		
		// Only the motorcycle flag changes the text; every other case, executive taxi included,
		// gets the standard message.
		if(Util.isMotoTaxi(ctx))
			return ctx.getResources().getString(R.string.cadastrandoMotoTaxista);
		
		return ctx.getResources().getString(R.string.cadastrandoTaxista);
	}
	
}
