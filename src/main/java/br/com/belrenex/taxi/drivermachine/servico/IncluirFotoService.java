/*
 * Uploads a photo with its user id and purpose, then parses the server's FotoObj reply.
 * prepareToReceive reads the purpose from the outgoing object before the parsed response replaces
 * objeto. It then writes that purpose onto the new object, so callers get the reply with its
 * purpose intact.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.FotoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IncluirFotoService extends CoreCommJ {
	protected static final String URL = "foto/nova";
	private static final String USER_ID = "user_id";
	private static final String FOTO = "foto";
	private static final String FINALIDADE = "finalidade";
	
	private FotoObj objeto;	
	/**
	 * Holds the purpose only for the span of prepareToReceive.
	 */
	private String f_aux;
	
	public IncluirFotoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		setForceRetry(true);
		setShowProgress(true);
	}

		@Override
	protected String getProgressMessage() {		
		return ctx.getResources().getString(R.string.incluindoFoto);
	}
	
	@Override	
	protected Serializable prepareToReceive(String jsonResp) {		
		Gson gson = new Gson();	
		// This read must come before the next line reassigns objeto. In the other order, the
		// purpose would be read from the parsed reply instead of from the request.
		f_aux = objeto.getFinalidade();
		objeto = gson.fromJson(jsonResp, FotoObj.class);
		objeto.setFinalidade(f_aux);
		return objeto;
	}
	
	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> params = new HashMap<String, Object>();			
		addParam(params, USER_ID, objeto.getUser_id());			
		addParam(params, FINALIDADE,  objeto.getFinalidade());
		// The photo value is sent as getFoto returns it, with no encoding done here.
		addParam(params, FOTO, objeto.getFoto());						
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (FotoObj) obj;
		return super.enviar();
	}
	
}
