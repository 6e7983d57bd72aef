/*
 * Loads the queue for one area. enviar stores a ListaFilaAreaObj whose area id is the only
 * parameter sent. prepareToReceive parses the Gson reply into a new ListaFilaAreaObj that replaces
 * the request object. The same class serves as both the query and the result.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaAreaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilaAreaService extends CoreCommJ {
	private static final String URL_DETALHES = "taxista/filaArea";
	
	private static final String AREA_ID = "area_id";
	
	private ListaFilaAreaObj objeto;
	
	public FilaAreaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_DETALHES, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		// Fields missing from the JSON keep their Java defaults on the new object.
		objeto = gson.fromJson(jsonResp, ListaFilaAreaObj.class);									
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> params = new HashMap<String, Object>();			
		// The area id is the whole query, and no user id is included.
		addParam(params, AREA_ID, objeto.getArea_id());						
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (ListaFilaAreaObj) obj;
		return super.enviar();	
	}
	
}
