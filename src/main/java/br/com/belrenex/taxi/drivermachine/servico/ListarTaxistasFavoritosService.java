/*
 * Loads a client's favourite drivers. enviar stores the ListaTaxistasFavoritosObj, and
 * prepareToSend sends its user id and client id. prepareToReceive parses the reply into a new
 * ListaTaxistasFavoritosObj that replaces the stored query. A dedicated progress message is
 * supplied for this call.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListarTaxistasFavoritosService extends CoreCommJ {
	private static final String URL = "solicitacao/listaTaxistasFavoritos";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	
	private ListaTaxistasFavoritosObj objeto;
	
	public ListarTaxistasFavoritosService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {		
		// The message text is read from string resources, so it follows the device locale.
		return ctx.getResources().getString(R.string.carregandoTaxistasFavoritos);
	}
	
	@Override
	protected Serializable prepareToReceive(String jsonResp) {
		Gson gson = new Gson();							
		// The ids that were sent are not copied onto this parsed object.
		objeto = gson.fromJson(jsonResp, ListaTaxistasFavoritosObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> params = new HashMap<String, Object>();			
		addParam(params, USER_ID,  objeto.getUser_id());
		// These two ids are the whole query.
		addParam(params, CLIENTE_ID, objeto.getCliente_id());		
		return params;
	}
	
	public boolean enviar(DefaultObj obj) {
		objeto = (ListaTaxistasFavoritosObj) obj;
		return super.enviar();	
	}
	
}
