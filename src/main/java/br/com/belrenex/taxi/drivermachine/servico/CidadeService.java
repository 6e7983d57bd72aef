/*
 * Fetches the list of cities for a state from the cidade path and sends only uf_id, taken from the
 * CidadeObj given to enviar. The reply is parsed by Gson into a CidadeObj, which replaces the
 * stored request object and is returned. A progress indicator is shown during the call.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CidadeObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *  Serviço para pegar a lista de cidades
 * 
 */
public class CidadeService extends CoreCommJ {

	private static final String UF_ID = "uf_id";
    
	private static final String URL_CIDADE = "cidade";
	
	private CidadeObj objeto;
    
    public CidadeService(Context context, ICallback callback) {
        super(context, callback, URL_CIDADE, true);
		setShowProgress(true);
    }
    
    /**
     * Recebe o retorno do serviço
     */
    @Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson(); 
		objeto = gson.fromJson(result,CidadeObj.class);
		return objeto;
	}
    
    @Override
    protected Map<String, Object> prepareToSend() {
    	
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	// This reads the request stored by enviar, so calling it before enviar would dereference a
    	// null objeto.
    	addParam(params, UF_ID, objeto.getUf_id());
    	
    	return params;
    	
    }
    
	/**
	 * Efetua o envio para o web service
	 * @param objBase
	 * @return
	 */
	@Override
	public boolean enviar(DefaultObj objBase){
		objeto = (CidadeObj) objBase;
		return super.enviar();
	}
}
