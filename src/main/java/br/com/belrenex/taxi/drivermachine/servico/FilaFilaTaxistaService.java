/*
 * Loads a queue entry by its fila_fila_taxista id. enviar stores a ListaFilaFilaAreaObj carrying
 * that id, and prepareToSend sends only it. prepareToReceive parses the reply into a new object of
 * the same class. That new object replaces the stored one, so the request data does not survive
 * the reply.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaFilaAreaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilaFilaTaxistaService extends CoreCommJ {
	private static final String URL_DETALHES = "taxista/filaFilaTaxista";
	
	private static final String FFT_ID = "fila_fila_taxista_id";
	
	private ListaFilaFilaAreaObj objeto;
	
	public FilaFilaTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_DETALHES, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		// Fields missing from the JSON keep their Java defaults on the new object.
		objeto = gson.fromJson(jsonResp, ListaFilaFilaAreaObj.class);									
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> params = new HashMap<String, Object>();			
		// This single id is the whole query.
		addParam(params, FFT_ID, objeto.getFila_fila_taxista_id());						
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (ListaFilaFilaAreaObj) obj;
		return super.enviar();	
	}
	
}
