package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

public class FactoryPollingService {

    private static FactoryPollingService instance;

    private FactoryPollingService() { }

    public static synchronized FactoryPollingService getInstance() {
        if (instance == null) {
            instance = new FactoryPollingService();
        }

        return instance;
    }

    public ServiceExecutor getServiceStatus(Context context) {
        ServiceExecutor ser = new SE_AlterarStatusTaxi(context);
        return ser;
    }

    public ServiceExecutor getServiceCorridaFinalizada(Context context, String solicitacaoID, String taxistaID, String latitude, String longitude) {
        ServiceExecutor ser = new SE_CorridaFinalizada(context, solicitacaoID, taxistaID, latitude, longitude);
        return ser;
    }

    public ServiceExecutor getServicePosicao(Context context) {
        ServiceExecutor ser = new SE_TaxiPosicao(context);
        return ser;
    }

    public ServiceExecutor getServiceCorridasDisponiveis(Context context) {
        ServiceExecutor ser = new SE_CorridasDisponiveis(context);
        return ser;
    }

    public ServiceExecutor getServiceDetalhesCorrida(Context context) {
        ServiceExecutor ser = new SE_StatusCorridaTaxista(context);
        return ser;
    }
}
