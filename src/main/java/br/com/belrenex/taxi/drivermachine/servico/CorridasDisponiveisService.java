/*
 * Polls solicitacao20/listaDisponiveis for available, pending and scheduled rides and turns the
 * reply into app state and alerts. prepareToReceive drops rejected rides and pushes the lists into
 * the CorridasDisponiveisTaxiObj singleton. When the driver is free it reports newly seen rides
 * through AvistarCorridaService. It then plays the available-ride sound or the pending beep, or
 * stops the sound loop. Static fields hold a cloned popup ride and the time of the last sound.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.AvistarCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CorridasDisponiveisService extends CoreCommJ
{
    private static final String URL_DETALHES = "solicitacao20/listaDisponiveis";
    
    private CorridasDisponiveisObj objeto;
    
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    
    /**
     * Shared across instances. It is written only by setCorridasDisponiveis and read by the popup
     * getter.
     */
    private static CorridasDisponiveisObj staticCorridaDisponivel;
    /**
     * Time in milliseconds of the last available-ride sound. It starts at zero, so the first
     * qualifying poll is not throttled.
     */
    private static long lastTimestamp;
    
    public static CorridasDisponiveisObj getCorridaDisponivelPopupTaxista()
    {
        return staticCorridaDisponivel;
    }
    
    public static void setCorridasDisponiveis(CorridasDisponiveisObj obj)
    {
        if (obj==null)
        {
            staticCorridaDisponivel = null;
        }
        else
        {
            try
            {
                // Stores a clone rather than the caller's reference. If cloning is unsupported,
                // the cache is set to null and the stack trace is printed.
                staticCorridaDisponivel = obj.clone();
            }
            catch (CloneNotSupportedException e)
            {
                staticCorridaDisponivel = null;
                e.printStackTrace();
            }
        }
    }
    
    public CorridasDisponiveisService(Context context, ICallback callback)
    {
        super(context, callback, URL_DETALHES, true);
        setShowProgress(false);
    }
    
    @Override
    protected Serializable prepareToReceive(String result)
    {
        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(ctx);
        // True only when the saved taxi status equals LIVRE. It gates reporting rides as seen and,
        // when the request setup loads, every sound.
        boolean somCorridaDisponivel = StatusTaxiEnum.LIVRE.getData().equals(taxiSetup.getStatus().getData());
        
        Gson gson = new Gson();
        objeto = gson.fromJson(result, CorridasDisponiveisObj.class);
        // Rejected rides are removed before any list is copied into the singleton, so none of the
        // later steps see them.
        objeto.getResponse().eliminarCorridasRejeitadas();
        
        CorridasDisponiveisTaxiObj corridasTaxi = CorridasDisponiveisTaxiObj.getInstance();
        
        corridasTaxi.setCorridasPendentes(objeto.getResponse().getPendentes());
        corridasTaxi.setCorridasProgramadas(objeto.getResponse().getProgramadas());
        
        corridasTaxi.setCorridasJson(objeto.getResponse().getDisponiveis());
        
        // Corridas novas sao marcadas como vistas apenas com o taxista livre
        ArrayList<String> corridasParaAvistar = corridasTaxi.addCorridaDisponivel(objeto
                .getResponse().getDisponiveis());
        
        // addCorridaDisponivel returns the ids still to report. With the driver free, each id gets
        // its own AvistarCorridaService call.
        if (corridasParaAvistar.size() > 0 && somCorridaDisponivel)
        {
            avistarCorrida(ctx, corridasParaAvistar);
        }
        
        corridasTaxi.addCorridaPendente(objeto.getResponse().getHash_pendentes());
        corridasTaxi.addCorridaProgramada(objeto.getResponse().getHash_programadas());
        
        boolean tocouAlgumSom = false;
        boolean alertaCorridaPendente = false;
        
        int[] pendentesIDs = objeto.getResponse().getPendentes_ids();
        PreferencesObj preferences = PreferencesObj.getInstance(ctx);
        // Each pending id is checked against the singleton, and any one that needs an alert sets
        // the flag. With no pending ids, the pending notification is hidden.
        if (pendentesIDs != null && pendentesIDs.length > 0)
        {
            for (int i = 0; i < pendentesIDs.length; i++)
            {
                if (corridasTaxi.alertaPendente(pendentesIDs[i]))
                {
                    alertaCorridaPendente = true;
                }
            }
        }
        else
        {
            MessageController.getInstance(ctx).hidePendentesNotification();
        }
        
        // The sound is silenced when the setup exists and two things hold: an order is accepted or
        // the driver is not free, and no pending alert is due or the driver is not free. Example:
        // a free driver with no order accepted and no pending alert gives false, so the else
        // branch may play sounds. A null setup always takes the else branch.
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(ctx);
        
        // Teste para saber se não existir pendentes e novas corridas, não deve tocar o som
        if ((solicitacaoSetup != null
                && (solicitacaoSetup.isOrderAccepted() || !somCorridaDisponivel) && (!alertaCorridaPendente || !somCorridaDisponivel)))
        {
            ManagerUtil.eliminarLoopSom();
        }
        else
        {
            // Tocar o som da corrida disponivel
            if (objeto.getResponse().getDisponiveis().length >= 1)
            {
                // Throttle example: with lastTimestamp at 10000 ms, a poll at 12500 ms is skipped
                // because 2500 is not over 3000. A poll at 13100 ms plays the sound and resets the
                // timestamp.
                if (System.currentTimeMillis() - lastTimestamp > 3000)
                {
                    // Toca o som no maximo uma vez a cada 3 segundos
                    ManagerUtil.tocarSomDisponivel(ctx);
                    lastTimestamp = System.currentTimeMillis();
                    tocouAlgumSom = true;
                }
            }
            
            // tocar o som de pendente se necessário
            if (alertaCorridaPendente)
            {
                // The pending notification and beep require the user preference to be on. Only
                // then is the pending list swapped here.
                if (preferences.isAlertaPendentes())
                {
                    MessageController.getInstance(ctx).showPendentesNotification();
                    ManagerUtil.playBipSolicitacaoPendente();
                    corridasTaxi.trocaPendentes(objeto.getResponse().getPendentes_ids());
                    tocouAlgumSom = true;
                }
            }
            
            // This runs when throttling, an empty available list or the preference suppressed
            // every sound.
            if (!tocouAlgumSom)
            {
                // nenhum som tocado: atualiza as pendentes e para o loop de som
                corridasTaxi.trocaPendentes(objeto.getResponse().getPendentes_ids());
                ManagerUtil.eliminarLoopSom();
            }
        }
        
        return objeto;
    }
    
    /**
     * Uses a no-op callback, so replies to these reports are ignored. The driver id is read once
     * from the saved taxi setup.
     */
    private void avistarCorrida(Context context, ArrayList<String> corridasParaAvistar)
    {
        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(context);
        
        for (String id : corridasParaAvistar)
        {
            AvistarCorridaService service = new AvistarCorridaService(context, new ICallback()
            {
                @Override
                public void callback(String callbackFlag, Serializable data)
                {
                }
            });
            AvistarCorridaObj avistar = new AvistarCorridaObj();
            avistar.setId(id);
            avistar.setTaxista_id(taxiSetup.getTaxistaID());
            
            service.enviar(avistar);
        }
    }
    
    @Override
    protected Map<String, Object> prepareToSend()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXI_ID, objeto.getTaxista_id());
        
        return params;
    }
    
    @Override
    public boolean enviar(DefaultObj objBase)
    {
        // Clears the modification flag that CancelarCorridaTaxiService sets before this request
        // goes out.
        objeto = (CorridasDisponiveisObj) objBase;
        
        SolicitacaoSetupObj obj = SolicitacaoSetupObj.carregar(ctx);
        obj.clearHouveModificacao();
        
        return super.enviar();
    }
}
