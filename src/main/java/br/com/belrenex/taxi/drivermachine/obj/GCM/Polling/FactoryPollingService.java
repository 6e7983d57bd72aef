/*
 * Singleton factory that hands out a new ServiceExecutor subclass for each polling task: taxi
 * status, finished ride, position, available rides and ride details. Only the finished-ride
 * executor takes ride and location arguments; the others take only the Context.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

public class FactoryPollingService {

    private static FactoryPollingService instance;

    private FactoryPollingService() { }

    /**
     * Synchronized so concurrent first calls cannot create two factories.
     */
    public static synchronized FactoryPollingService getInstance() {
        if (instance == null) {
            instance = new FactoryPollingService();
        }

        return instance;
    }

    /**
     * Each call builds a new SE_AlterarStatusTaxi, so its instance field
     * solIDBackendAvisadoStatusOcupado starts empty, while its static isRunning and
     * lastRunningFalse are shared across instances.
     */
    public ServiceExecutor getServiceStatus(Context context) {
        return new SE_AlterarStatusTaxi(context);
    }

    public ServiceExecutor getServiceCorridaFinalizada(Context context, String solicitacaoID, String taxistaID, String latitude, String longitude) {
        return new SE_CorridaFinalizada(context, solicitacaoID, taxistaID, latitude, longitude);
    }

    public ServiceExecutor getServicePosicao(Context context) {
        return new SE_TaxiPosicao(context);
    }

    public ServiceExecutor getServiceCorridasDisponiveis(Context context) {
        return new SE_CorridasDisponiveis(context);
    }

    public ServiceExecutor getServiceDetalhesCorrida(Context context) {
        return new SE_StatusCorridaTaxista(context);
    }
}
