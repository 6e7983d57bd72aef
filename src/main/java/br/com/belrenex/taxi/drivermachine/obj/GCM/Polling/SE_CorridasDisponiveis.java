/*
 * Polls the server for available rides while no ride is accepted. The static running flag and
 * timestamp are shared by all instances, so they throttle polling across every executor of this
 * type. execute sends the driver id and token once, with no retries. The callback clears the flag,
 * stores the server's wait time and hands the response to MessageController.
 * getTimeWaitingNextPolling turns that wait into milliseconds, or uses the 20 s default.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class SE_CorridasDisponiveis extends ServiceExecutor {

	public static final int TIME_WAITING_UNTIL_NEXT_POLLING = 20000; // a cada 20 segundos ...
	
	private static long lastExecution;
	private static boolean running;
	private static int newTimeToWaitUntilNextPolling;
	
	public SE_CorridasDisponiveis(Context context) {
		super(context);
	}

	@Override
	public void execute() {
		if (solObj.isOrderAccepted()) { // Se uma corrida foi aceita, não consulta as corridas disponíveis
			return;
		}
			
		// Blocks only while a request is in flight and under 20 s old. With lastExecution at 0, a
		// call at 15000 returns, but one at 21000 proceeds even if running is stuck true.
		if (running && (System.currentTimeMillis() - lastExecution) < TIME_WAITING_UNTIL_NEXT_POLLING) {
			// Evita executar muito rapidamente em sequência (menos de 20 segundos)
			return;			
		}

		running = true;
		lastExecution = System.currentTimeMillis();
		
		// Stamps lastHit and reloads any null setup object before confObj and taxiSetupObj are
		// read below.
		super.execute();

		CorridasDisponiveisObj obj = new CorridasDisponiveisObj();
		obj.setTaxista_id(taxiSetupObj.getTaxistaID());
		obj.setUser_id(confObj.getRegistroServidor().getToken());

		CorridasDisponiveisService service = new CorridasDisponiveisService(context, new ICallback() {
			@Override
			public void callback(String tag, Serializable data) {
				running = false;

				String res = ((CorridasDisponiveisObj) data).getResponse().getTempoListaDisponiveis();
				if (!Util.ehVazio(res)) {
					// The server sends seconds, so "45" becomes 45000 ms in
					// getTimeWaitingNextPolling. An empty value resets the wait to 0 so the
					// default applies.
					newTimeToWaitUntilNextPolling = Integer.parseInt(res);
				}
				else {
					newTimeToWaitUntilNextPolling = 0;					
				}
				
				// Passa para a mensageria para atualizar
				MessageController.getInstance(context).notificationFromPollingArrived(data);				
			}
		});
		
		service.setNoRetries();
		
		// A false return means no callback will clear the flag, so it is cleared here to keep the
		// next call from being blocked for 20 s.
		if (!service.enviar(obj)) {
			running = false;
		}
	}
		
	@Override
	public int getTimeWaitingNextPolling() {
		// A value of zero or less, including the reset after an empty response, falls back to
		// 20000 ms.
		if (newTimeToWaitUntilNextPolling <= 0) {
			return TIME_WAITING_UNTIL_NEXT_POLLING;
		}
		return newTimeToWaitUntilNextPolling * 1000;
	}

}
