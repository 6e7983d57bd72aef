/*
 * Keeps two in-memory sets of rejected IDs: one for ride requests and one for request events. Both
 * live in a lazily created singleton and are not persisted by this class. Adding a request ID
 * always stops the looping sound through ManagerUtil. Only the first time a given ID is added does
 * it also send a rejection through RejeitarCorridaService, stamped with the driver ID from
 * TaxiSetupObj.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.json.RejeitarCorridaObj;
import br.com.belrenex.taxi.drivermachine.servico.RejeitarCorridaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

import java.io.Serializable;
import java.util.HashSet;

public class RejeitarListSetupObj
    {
    /**
     * Created by getInstance, and only there; both sets are allocated with it, so they are
     * non-null whenever the instance is reachable.
     */
    private static                  RejeitarListSetupObj        instance;

    private                         HashSet< String >           listaSolicitacaoID;
    private                         HashSet< String >           listaEventoSolicitacaoID;
    
    private RejeitarListSetupObj()
        {
        }

    // ****** ****** ******

    public static synchronized RejeitarListSetupObj getInstance()
        {
        // The method is synchronized, so two threads calling it at once cannot build two instances
        // with separate sets.
        if (instance == null)
            {
            instance                = new RejeitarListSetupObj();
            instance.listaSolicitacaoID = new HashSet<>();
            instance.listaEventoSolicitacaoID = new HashSet<>();
            }
        return instance;
        }

    // ****** ****** ******

    public void addSolicitacaoID(Context context, String solicitacaoID )
        {
        // The sound is stopped before the duplicate check, so even a repeated ID silences it.
        ManagerUtil.eliminarLoopSom();
        // HashSet.add returns false for an ID already present, so each request ID triggers at most
        // one rejection call per instance lifetime.
        if (listaSolicitacaoID.add( solicitacaoID ))
            {
            registrarRejeicao(context, solicitacaoID );
            }
        }

    public boolean isSolicitacaoIDRejected( String solicitacaoID )
        {
        return listaSolicitacaoID.contains( solicitacaoID );
        }

    // ****** ****** ******

    public void addEventoSolicitacaoID( Context context, String eventoSolicitacaoID )
        {
        // Only records the event ID; no sound handling or server call happens here, and the
        // context argument is not used.
        listaEventoSolicitacaoID.add( eventoSolicitacaoID );
        }

    public boolean isEventoSolicitacaoIDRejected( String eventoSolicitacaoID )
        {
        return listaEventoSolicitacaoID.contains( eventoSolicitacaoID );
        }

    // ****** ****** ******

    private void registrarRejeicao(Context context, String corridaId)
        {
        // The callback body is empty, so the service's response to the rejection is ignored.
        RejeitarCorridaService rejeitarCorridaService = new RejeitarCorridaService(context, new ICallback() { public void callback(String jsonResultado, Serializable obj) { } });

        // Returns the cached TaxiSetupObj singleton, reading preferences on its first use. The
        // taxista ID is "" if it was never saved.
        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(context);
        RejeitarCorridaObj rejeitarCorridaObj = new RejeitarCorridaObj();

        rejeitarCorridaObj.setId(corridaId);
        rejeitarCorridaObj.setTaxista_id(taxiSetup.getTaxistaID());

        rejeitarCorridaService.enviar(rejeitarCorridaObj);
        }

    // ****** ****** ******


    }
