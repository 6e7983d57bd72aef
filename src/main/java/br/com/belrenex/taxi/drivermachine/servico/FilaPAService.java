/*
 * Loads the queue at one support point. enviar stores a ListaFilaPAObj, prepareToSend sends its
 * ponto_apoio_id as the only parameter, and prepareToReceive parses the reply into a fresh
 * ListaFilaPAObj. The same objeto field carries the query in and the result out.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaPAObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilaPAService extends CoreCommJ {
	private static final String URL_DETALHES = "taxista/filaPontoApoio";
	
	private static final String PA_ID = "ponto_apoio_id";
	
	private ListaFilaPAObj objeto;
	
	public FilaPAService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_DETALHES, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		// The request object is discarded here in favour of the parsed reply.
		objeto = gson.fromJson(jsonResp, ListaFilaPAObj.class);									
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> params = new HashMap<String, Object>();			
		// No user id or other field is sent with the support-point id.
		addParam(params, PA_ID, objeto.getPonto_apoio_id());						
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (ListaFilaPAObj) obj;
		return super.enviar();	
	}
	
}
