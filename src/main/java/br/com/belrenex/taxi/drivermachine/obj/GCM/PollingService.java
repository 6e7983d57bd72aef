/*
 * Abstract base for a background service that runs itself as a Runnable on one polling thread,
 * with run supplied by subclasses. onCreate and onStartCommand both call startService, which
 * starts a thread only when none is alive, and START_STICKY asks the system to recreate the
 * service after it is killed. The call*Now methods mark executors in serviceArray, so
 * popularServicos must have filled it first.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

import br.com.belrenex.taxi.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.belrenex.taxi.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.belrenex.taxi.drivermachine.util.Util;

public abstract class PollingService extends Service implements Runnable {

    protected boolean stop = false;
    protected Thread pollingThread = null;
    public static final int TIME_SLICE = 1000;

    protected ServiceExecutor[] serviceArray = null;

    @Override
    public void onCreate() {
        super.onCreate();
        startService();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startService();
        return START_STICKY;
    }

    protected ServiceExecutor[] popularServicos() {
        // Index order matters to the call*Now methods: 0 available rides, 1 position, 2 ride
        // details, 3 status.
        serviceArray = new ServiceExecutor[4];
        FactoryPollingService factory = FactoryPollingService.getInstance();
        serviceArray[0] = factory.getServiceCorridasDisponiveis(this);
        serviceArray[1] = factory.getServicePosicao(this);
        serviceArray[2] = factory.getServiceDetalhesCorrida(this);
        serviceArray[3] = factory.getServiceStatus(this);
        return serviceArray;
    }

    /**
     * Marks index 2, the ride-details executor, not index 3.
     */
    public void callServiceStatusNow() {
        serviceArray[2].setHitted();
    }

    public void callServiceSolicitacaoNow() {
        serviceArray[0].setHitted();
        serviceArray[2].setHitted();
    }

    public void callServicePosicaoNow() {
        serviceArray[1].setHitted();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets stop and interrupts the thread so it is woken if blocked.
        stop = true;
        if (pollingThread != null && pollingThread.isAlive()) {
            pollingThread.interrupt();
        }
        Util.dlog("---- SERVICO " + getClass().getName() + "  DESTRUIDO-----");
    }

    public void startService() {
        if (pollingThread == null || !pollingThread.isAlive()) {
            pollingThread = new Thread(this);
            pollingThread.start();
            Util.dlog("---- SERVICO " + getClass().getName() + "  INICIADO #######");
        }
    }

}
