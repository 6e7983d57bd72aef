/*
 * Fetches pending rides from solicitacao20/listaPendentes and shows a progress indicator. enviar
 * stores the request, and prepareToSend sends user_id and taxista_id from it. prepareToReceive
 * parses the reply and creates the static id set on first use. Because the set is static, ids
 * recorded by colocarSolicitacaoPendenteNaLista persist across instances.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CorridasPendentesService extends CoreCommJ {
    
    private static final String URL_DETALHES = "solicitacao20/listaPendentes";
    
    private CorridasPendentesObj objeto;
    
    /**
     * Static set of request ids already seen, shared by all instances. It stays null until the
     * first reply is parsed.
     */
    private static HashSet<String> listaSolicitacaoID;
    
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    
    public CorridasPendentesService(Context context, ICallback callback) {
        super(context, callback, URL_DETALHES, true);
        setShowProgress(true);
        
    }
    
    @Override
    protected Serializable prepareToReceive(String result) {
        Gson gson = new Gson();
        objeto = gson.fromJson(result, CorridasPendentesObj.class);
        
        if (listaSolicitacaoID == null) {
            listaSolicitacaoID = new HashSet<String>();
        }
        
        return objeto;
    }
    
    private void tocarSom() {
        ManagerUtil.prepareFXSound(ctx);
        
        // The beep is posted to the main looper and plays one second after prepareFXSound is
        // called.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            
            @Override
            public void run() {
                ManagerUtil.playBipSolicitacaoPendente();
            }
        }, 1000);
    }
    
    // Retorna true se alguma solicitacao ainda nao estava na lista
    private boolean colocarSolicitacaoPendenteNaLista(CorridasPendentesObj.CorridaPendenteJson[] result) {
        // Null or empty input returns false without touching the set. For any other input, this
        // relies on prepareToReceive having created the set.
        if (result == null || result.length == 0) {
            return false;
        }
        
        boolean tocouSom = false;
        
        for (CorridasPendentesObj.CorridaPendenteJson corrida : result) {
            // HashSet.add returns true only for an unseen id. Example: ids {7, 9} against a set
            // holding 7 add 9, and the method returns true.
            if (listaSolicitacaoID.add(corrida.getId()))
                tocouSom = true;
        }
        
        return tocouSom;
    }
    
    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXI_ID, objeto.getTaxista_id());
        
        return params;
    }
    
    @Override
    public boolean enviar(DefaultObj objBase) {
        objeto = (CorridasPendentesObj) objBase;
        
        return super.enviar();
    }
}
