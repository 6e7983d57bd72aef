/*
 * Fetches a ride request's details from solicitacao20/detalhes and refuses to send when the device
 * is offline. prepareToSend records the user, driver and request ids it sends. prepareToReceive
 * writes them back onto the parsed reply, so the returned object carries the ids of the request
 * that produced it. enviar also clears the stored request setup's modification flag.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesCorridaTaxistaService extends CoreCommJ
{
    private static final String SOLICITACAO_ID = "id";
    private static final String URL_DETALHES = "solicitacao20/detalhes";
    
    private DetalhesCorridaTaxistaObj objeto;
    
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    
    /**
     * Read when building the progress text. While it is false the base class message is used,
     * otherwise the poor-internet string.
     */
    private boolean retry = false;
    
    // Ids enviados, repostos no objeto recebido
    private String t_id;
    private String u_id;
    private String s_id;
    
    public DetalhesCorridaTaxistaService(Context context, boolean mostrarProgresso,
            ICallback callback)
    {
        super(context, callback, URL_DETALHES, true);
        setShowProgress(mostrarProgresso);
    }
    
    @Override
    protected String getProgressMessage()
    {
        String message = "";
        if (retry)
            message = ctx.getResources().getString(R.string.internetRuim);
        else
            message = super.getProgressMessage();
        
        return message;
    }
    
    @Override
    protected Serializable prepareToReceive(String result)
    {
        Gson gson = new Gson();
        objeto = gson.fromJson(result, DetalhesCorridaTaxistaObj.class);
        // taxista_id and user_id are always overwritten with the sent values. The request id is
        // restored only when one was sent; otherwise the value parsed from the reply is kept.
        objeto.setTaxista_id(t_id);
        
        if (!Util.ehVazio(s_id))
        {
            objeto.setId(s_id);
        }
        
        objeto.setUser_id(u_id);
        
        return objeto;
    }
    
    @Override
    protected Map<String, Object> prepareToSend()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXI_ID, objeto.getTaxista_id());
        
        // The request id is optional, and an empty one means no id parameter is sent.
        if (!Util.ehVazio(objeto.getId()))
            addParam(params, SOLICITACAO_ID, objeto.getId());
        
        // The ids are saved after the map is built so that prepareToReceive can restore them. This
        // must run before the reply is parsed.
        t_id = objeto.getTaxista_id();
        u_id = objeto.getUser_id();
        s_id = objeto.getId();
        
        return params;
    }
    
    /**
     * Efetua o envio para o web service
     * 
     * @param objBase
     * @return
     */
    @Override
    public boolean enviar(DefaultObj objBase)
    {
        // When offline, this returns false before storing the object or clearing the flag, so
        // nothing changes.
        if (!ManagerUtil.isDeviceOnline(ctx))
        {
            return false;
        }
        
        objeto = (DetalhesCorridaTaxistaObj) objBase;
        
        SolicitacaoSetupObj obj = SolicitacaoSetupObj.carregar(ctx);
        obj.clearHouveModificacao();
        
        return super.enviar();
    }
}
