/*
 * Base class for the polling tasks. It holds the application context, the loaded configuration,
 * request and driver setup objects, and an optional callback. Subclasses call super.execute() so
 * lastHit is stamped and any null setup object is reloaded. isTimeToRun compares the current time
 * with lastHit plus the subclass's wait.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

// Classe que indica, de qual serviço deve rodar agora ...
public abstract class ServiceExecutor {

	protected static final long DOIS_MINUTOS = 120000L; // 2 minutos
	
	protected Context context;
	protected ICallback callback;
	protected boolean hitted = false;
	protected long lastHit = 0;
	
	protected ConfiguracaoObj confObj;
	protected SolicitacaoSetupObj solObj;
	protected TaxiSetupObj taxiSetupObj;

	public ServiceExecutor(Context context) {
		// Keeps the application context rather than the caller's, since executors can outlive the
		// component that created them.
		this.context = context.getApplicationContext();
		this.confObj = ConfiguracaoObj.carregar(context);
		this.solObj = SolicitacaoSetupObj.carregar(context);
		this.taxiSetupObj = TaxiSetupObj.carregar(context);
	}
	
	public abstract int getTimeWaitingNextPolling();
	
	public void setCallback(ICallback callback) {
		this.callback = callback;
	}
	
	public void execute() {
		this.lastHit = System.currentTimeMillis();
		if (confObj == null) {
			confObj = ConfiguracaoObj.carregar(context);
		}
		if (solObj == null) {
			solObj = SolicitacaoSetupObj.carregar(context);
		}
		if (taxiSetupObj == null) {
			taxiSetupObj = TaxiSetupObj.carregar(context);			
		}
	}
	
	public boolean isTimeToRun() {
		// For example, lastHit 100000 with a 20000 ms wait returns true only after 120000. The
		// initial lastHit of 0 makes the first check true.
		return System.currentTimeMillis() > (lastHit + this.getTimeWaitingNextPolling());
	}
	
	/**
	 * One-shot read: it returns whether setHitted was called since the last read, and clears the
	 * flag.
	 */
	public boolean isHitted() {
		boolean wasHitted = hitted;
		hitted = false;
		return wasHitted;
	}
	
	public void setHitted() {
		hitted = true;
	}
}
