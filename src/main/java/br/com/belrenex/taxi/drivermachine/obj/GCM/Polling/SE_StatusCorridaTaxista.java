package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.servico.StatusCorridaTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

import java.io.Serializable;

public class SE_StatusCorridaTaxista extends ServiceExecutor {

	private static final int TIMEOUT = 30000; // A cada 30 segundos
	private static final int TIME_WAITING_UNTIL_NEXT_POLLING = TIMEOUT;
	
	private static long startRunning;
	
	public SE_StatusCorridaTaxista(Context context) {
		super(context);
	}

	@Override
	public void execute() {
		// This runs before the accepted-order check, so lastHit is refreshed even on ticks that
		// send nothing.
		super.execute();
	
		if (!solObj.isOrderAccepted()) { // se não tem corrida aceita, não faz nada
			return;
		}
		
		// startRunning is set back to 0 by the callback, a failed send or an offline device, which
		// lets the next tick send at once; otherwise at most one request goes out per 30 seconds.
		if ((System.currentTimeMillis() - startRunning) < TIMEOUT) { // espera a cada 30 segundos
			return;
		}

		startRunning = System.currentTimeMillis();

		StatusCorridaTaxistaObj obj = new StatusCorridaTaxistaObj(confObj.getRegistroServidor().getToken(), 
				taxiSetupObj.getTaxistaID(), solObj.getSolicitacaoID());

		StatusCorridaTaxistaService service = new StatusCorridaTaxistaService(context, new ICallback() {
			@Override
			public void callback(String tag, Serializable data) {
				startRunning = 0;
				MessageController c = MessageController.getInstance(context);
				// When a modification is flagged, the data is not forwarded; the other polling is
				// started at once instead, and any exception from it is ignored.
				if (solObj.getHouveModificacao()) {
					if (c.getPollingService() != null) { // O serviço de Polling está ligado, liga o outro polling
						try {
							c.getPollingService().callServiceSolicitacaoNow();
							
						} catch (Exception e) {}						
					}
				}
				else {
					// Passa para a mensageria
					c.notificationFromPollingArrived(data);
				}
			}
		});
		service.setShowErrorMessage(false); // Nunca mostra erro!!!!
		service.setNoRetries();
		
		if (!service.enviar(obj)) {
			startRunning = 0;
		}
		else {
			if (!ManagerUtil.isDeviceOnline(context)) { // se não tá online zera o startRunning para pedir novamente logo que conectar
				startRunning = 0;
			}
		}
	}

	@Override
	public int getTimeWaitingNextPolling() {
		return TIME_WAITING_UNTIL_NEXT_POLLING;
	}

}
