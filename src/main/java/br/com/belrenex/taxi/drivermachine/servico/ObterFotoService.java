/*
 * Fetches a photo from the foto endpoint by user id and photo id through the image-capable base
 * class, with the obterFoto progress message. prepareToReceive accepts either a String or a
 * byte[]. A JSON String containing "success" is parsed into a new ObterFotoObj. A byte[] is
 * attached to the current objeto as its image bytes.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ObterFotoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.core.ImageCoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
* Classe de comunicação com o servidor 
*/
public class ObterFotoService extends ImageCoreCommJ {

	private static final String URL = "foto";

	private static final String USER_ID = "user_id";
	private static final String FOTO_ID = "id";
	
	private ObterFotoObj objeto;

	public ObterFotoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL);
		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.obterFoto);
	}

	@Override
	protected Serializable prepareToReceive(Object ret) {
		// Null input yields null; a String without "success" leaves objeto as it was and returns
		// it, and any type other than String or byte[] yields null.
		if(ret==null) return null;
		if(ret instanceof String) {
			String temp = (String)ret;
			if(temp.contains("success")) {
				Gson gson = new Gson();
				objeto = gson.fromJson(temp, ObterFotoObj.class);
			}
		}
		else if(ret instanceof byte[]) {
			// The bytes go onto whichever object objeto holds at this point: the request stored by
			// enviar, or an object parsed from an earlier JSON reply.
			objeto.setImageBytes((byte[])ret);
		}
		else return null;
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		// The photo id goes out under the plain key id.
		addParam(params, FOTO_ID, objeto.getId());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (ObterFotoObj) objeto;
		return super.enviar();
	}
	
}
