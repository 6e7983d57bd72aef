/*
 * Loads the list of queues. It sends no parameters and parses the reply into a ListaFilasObj with
 * Gson.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilasObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaFilasService extends CoreCommJ {
	private static final String URL_DETALHES = "taxista/listaFilas";
	private ListaFilasObj objeto;
	
	public ListaFilasService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_DETALHES, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		objeto = gson.fromJson(jsonResp, ListaFilasObj.class);									
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {		
		// Returns an empty map rather than null, so the request carries no fields.
		return new HashMap<String, Object>();
	}
	
	public boolean enviar(DefaultObj obj) {
		// The stored object is not read while sending, and the parsed reply replaces it.
		objeto = (ListaFilasObj) obj;
		return super.enviar();	
	}
	
}
