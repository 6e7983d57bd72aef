/*
 * Fetches language data from the idioma endpoint without any request parameters and parses the
 * reply into an IdiomaObj with Gson.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.IdiomaObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class IdiomaService extends CoreCommJ {
	private static final String URL_IDIOMA = "idioma";	

	/**
	 * Declared as DefaultObj so that enviar can take any subtype without a cast. After a reply it
	 * holds an IdiomaObj.
	 */
	private DefaultObj objeto;
	
	public IdiomaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_IDIOMA, true);
		setShowProgress(true);
	}
	
	@Override
	protected Serializable prepareToReceive(String jsonResp) {		
		Gson gson = new Gson();	
		objeto = gson.fromJson(jsonResp, IdiomaObj.class);		
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		// No parameters are built for this call, and null is returned in place of a map.
		return null;
	}
	
	public boolean enviar(DefaultObj objeto) {
		this.objeto = objeto;
		return super.enviar();
	}
	
}
