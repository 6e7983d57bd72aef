/*
 * Base for the driver screens. Each resume reloads the driver setup and reports the screen to
 * analytics and crash reporting. If the driver is logged out, it closes the app; otherwise it
 * refreshes connectivity, flag settings, sounds, the mock-location check and the no-GPS header.
 * Four local broadcast receivers are registered in onResume and unregistered in onPause, so forced
 * logout, active-driver updates, GPS provider changes and blocked-area changes reach only a screen
 * in the foreground. A forced logout clears local state, waits for the abort message to be closed,
 * then posts logoutTaxista, which sends the server request and leaves the app two seconds later.
 */
package br.com.belrenex.taxi.drivermachine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import br.com.belrenex.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.json.LogoutTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConnectivityObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.LogoutTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

public abstract class BaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {
	
	protected TaxiSetupObj taxiObj;	
	protected LogoutTaxistaService logoutService;
	
	/**
	 * isPaused is true from onPause until the next onResume, and is also set when onResume finds
	 * the driver logged out and closes the screen.
	 */
	protected boolean loggedOut = false, isPaused = false;
	/**
	 * Created before super.onCreate so it exists for the rest of creation; onStart recreates it on
	 * the main looper only if it is still null. It runs the deferred logout, exit and restart
	 * work.
	 */
	protected Handler handler = null;
		
	protected MessageController mc;
	protected ConnectivityObj connObj;

    // The {@link Tracker} used to record screen views.
    protected Tracker mTracker;
	
	/**
	 * Static, so every screen built on this base shares it; each onResume clears it.
	 */
	protected static boolean isControllerActivity = false;
	/**
	 * Static like the flag above, so it reflects the last resume or pause of any subclass, not
	 * just this one.
	 */
	protected static boolean isBackground = false; //Já ocorreu um Pause no ciclo
	
	private View layNoNet, layNoGps;
	private View layAreaBloqueio;
	
	/**
	 * Subclasses can set this to false to stay open when onResume finds no logged-in driver.
	 */
	protected boolean doLogout = true;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.handler = new Handler();
		super.onCreate(savedInstanceState);

        this.taxiObj = TaxiSetupObj.carregar(this);
        
        // Get tracker.
        mTracker = ((CustomApplication) getApplication()).getDefaultTracker();
	}
	
	/*Chamado ao receber a atualização de taxistas ativos*/
	protected void atualizarTaxistasAtivos() {		
	}
	
	protected void onStart() {
		super.onStart();
		if (this.handler == null)
			this.handler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseFragmentActivity.isControllerActivity = false;
		CustomApplication.activityResumed();
		
		// Keeps the app key from its third character up to the first dash, or to the end when
		// there is no dash: "abcd-xyz" gives "cd", and "abcdef" gives "cdef". The result prefixes
		// the class name in the analytics screen name and the crash report key.
		String name = Util.getAppKey(this);
		int traco = name.indexOf("-");
		name = name.substring(2, (traco < 0) ?  name.length() : traco);
		
        mTracker.setScreenName(name + " - " + getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Crashlytics.setString("Screen", name + " - " + getClass().getSimpleName());
		
		this.isPaused = false;
		BaseFragmentActivity.isBackground = false;
		/**
		 * registrar para atualizar caso necessário e relacionado aos intents dispararo apenas para mim
		 */	
		if (forceLogoutFilter == null)
			forceLogoutFilter = new IntentFilter("br.com.belrenex.taxi.drivermachine.FORCE_LOGOUT_BROADCAST_ACTION");
		if (taxistasAtivosFilter == null)
			taxistasAtivosFilter = new IntentFilter("br.com.belrenex.taxi.drivermachine.TAXISTAS_ATIVOS_BROADCAST_ACTION");
		if (providersChangedFilter == null)
			providersChangedFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
		if (providersChangedFilter == null)
			providersChangedFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
		if (taxistaAreaBloqueio == null)
			taxistaAreaBloqueio = new IntentFilter("INTENT_TAXISTA_AREA_BLOQUEIO");
		
		
		// The filters are static, built on the first resume of any screen and then reused. Each
		// receiver registered here is removed in onPause, so a paused screen gets none of these
		// broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(mForcedLogoutReceiver, forceLogoutFilter);	
		LocalBroadcastManager.getInstance(this).registerReceiver(mTaxistasAtivosReceiver, taxistasAtivosFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(mGPSReceiver, providersChangedFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(mAreaBloqueioReceiver, taxistaAreaBloqueio);
		
		this.mc = MessageController.getInstance(this);
		
		// Reloaded on every resume so the login check below sees the currently stored state rather
		// than the copy read in onCreate.
		this.taxiObj = TaxiSetupObj.carregar(this);
		this.loggedOut = !this.taxiObj.getLogado();
			
		//Verificando se usuário está logado para todas as activity's que extenderem esta classe
		if (this.loggedOut && this.doLogout) {
			// When logged out and doLogout is set, the screen is marked paused and backgrounded
			// before the controller leaves the app and the screen finishes; none of the setup in
			// the else branch runs.
			this.isPaused = true;
			BaseFragmentActivity.isBackground = true;
			this.mc.sairApp();
			this.finish();
		} else {
			// Reached only by a logged-in driver or by a screen with doLogout set to false.
			this.connObj = ConnectivityObj.getInstance(this, true);	
			ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);
			ManagerUtil.prepareFXSound(this);
			this.verificarFakeGPS();
			this.refreshHeaderNoGPS();
		}		
	}
	
	/**
	 * Shows the blocked-area header when taxiObj, as loaded at the last resume, says the driver is
	 * inside the area, and hides it otherwise. Called only from the blocked-area receiver.
	 */
	private void refreshHeaderAreaBloqueio() {
		this.layAreaBloqueio = findViewById(R.id.incHeaderAreaBloqueio);
		if (this.taxiObj.getTaxistaNaAreaBloqueio())
			this.layAreaBloqueio.setVisibility(View.VISIBLE);
		else
			this.layAreaBloqueio.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the no-GPS header when the location retriever reports GPS on and shows it when off.
	 * Layouts without the header give null and are left alone, and any exception is ignored. Runs
	 * on each resume of a logged-in screen and on each provider-change broadcast.
	 */
	private void refreshHeaderNoGPS() {
		//Verificar se o GPS está Ligado
		boolean gpsOn = false;
		LocationGooglePlayRetriever loc = LocationGooglePlayRetriever.getInstance(this);
		gpsOn = loc.isGPSEnabled(this);
		try {
			this.layNoGps = this.findViewById(R.id.incHeaderNoGPS);
			if (this.layNoGps != null) {
				if (gpsOn)
					this.layNoGps.setVisibility(View.GONE);
				else
					this.layNoGps.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			//Não é necessário grandes preocupações!
		}
	}	
		
	
	@Override
	public void onPause() {
		super.onPause();
		CustomApplication.activityPaused();
		this.isPaused = true;
		BaseFragmentActivity.isBackground = true;
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mForcedLogoutReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaxistasAtivosReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGPSReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAreaBloqueioReceiver);
	}	

	private static IntentFilter taxistasAtivosFilter;
	private static IntentFilter forceLogoutFilter;
	private static IntentFilter providersChangedFilter;
	private static IntentFilter taxistaAreaBloqueio;
	
	/**
	 * Clears the stored login, stops background services and cancels notifications at once, then
	 * shows the abort message. The server logout waits for the dialog's callback and is posted to
	 * the handler, so it runs after that callback returns.
	 */
	private void realizarLogoutForcado(String message) {
		this.taxiObj.doLogout(this);
		this.mc.pararServicos();
		ManagerUtil.cancelAllNotification(this);
		
		Util.showAbortMessage(this, message, new ICallback() {
			@Override
			public void callback(String msg, Serializable obj) {
				BaseFragmentActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						BaseFragmentActivity.this.logoutTaxista();
					}
				});
				
			}
		});
	}

	/**
	 * Passes the broadcast's "message" extra, which may be null, to the forced logout.
	 */
	private BroadcastReceiver mForcedLogoutReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String result = intent.getStringExtra("message");
				Util.dlog("Local Broadcast recebido para forçar logout");
				realizarLogoutForcado(result);
			}
		}		
	};
	
	/**
	 * Only triggers the atualizarTaxistasAtivos hook, which is empty here unless a subclass
	 * overrides it.
	 */
	private BroadcastReceiver mTaxistasAtivosReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Util.dlog("Local Broadcast recebido para atualizar taxistas ativos");
				atualizarTaxistasAtivos();
			}
		}		
	};
	
	/**
	 * Checks the action again even though the filter already limits it, then refreshes the no-GPS
	 * header.
	 */
	private BroadcastReceiver mGPSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String result = intent.getAction();
				if ((result != null) && (result.equals(LocationManager.PROVIDERS_CHANGED_ACTION)))
					BaseFragmentActivity.this.refreshHeaderNoGPS();
			}
		}		
	};
	
	private BroadcastReceiver mAreaBloqueioReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String result = intent.getAction();
				if ((result != null) && (result.equals("INTENT_TAXISTA_AREA_BLOQUEIO")))
					BaseFragmentActivity.this.refreshHeaderAreaBloqueio();
			}
		}		
	};
	
	
	/**
	 * Finishes this screen, then, on the handler, sets the static recontextualizacao flag and
	 * starts MainTaxistaActivity with CLEAR_TOP. The boolean extra is true unless the caller is
	 * itself MainTaxistaActivity.
	 */
	protected void recontextualizarApp() {
		finish();
    	handler.post(new Runnable() {
            @Override
            public void run() {
                boolean ehSelf = BaseFragmentActivity.this instanceof MainTaxistaActivity;
                Intent controlador = new Intent(BaseFragmentActivity.this, MainTaxistaActivity.class);
                controlador.putExtra("br.com.belrenex.drivermachine.MainTaxistaActivity", !ehSelf);
                MainTaxistaActivity.recontextualizacao = true;
                controlador.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseFragmentActivity.this.startActivity(controlador);
            }
        });
	}
	
	/**
	 * Clears the stored login first, then sends a logout carrying the server registration token,
	 * login and driver id. The app exit, with a slide-right transition, is scheduled 2000 ms later
	 * on the handler and is not tied to the request's result here.
	 */
	protected void logoutTaxista() {
		this.taxiObj.doLogout(this);
		this.logoutService = new LogoutTaxistaService(this, null);
		ConfiguracaoObj conf = ConfiguracaoObj.carregar(this);
		
		//Solicitação de logout para webservice
		LogoutTaxistaObj obj = new LogoutTaxistaObj();
		obj.setUser_id(conf.getRegistroServidor().getToken());
		obj.setLogin(this.taxiObj.getLogin());
		obj.setId(this.taxiObj.getTaxistaID());
		
		this.logoutService.enviar(obj);
		
		this.handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				MessageController.getInstance(BaseFragmentActivity.this).sairApp();
				overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
			}
		}, 2000);
	}
	
	/**
	 * Shows the no-network header when disconnected and hides it when connected, for layouts that
	 * include it. A null isConnected throws when unboxed, and that exception, like any other here,
	 * is swallowed, so the header stays as it was.
	 */
	@Override
	public void networkStatusChangeCallback(Boolean isConnected) {
		try {
			this.layNoNet = this.findViewById(R.id.incHeaderNoNet);
			if (this.layNoNet != null) {
				if (isConnected)
					this.layNoNet.setVisibility(View.GONE);
				else
					this.layNoNet.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {			
		}		
	}
	
	/*Verificar se atende as condições para liberar o aplicativo*/
	@SuppressLint("NewApi")
	private boolean verificarFakeGPS() {		
		// Returns true at once when fake GPS is permitted, skipping both checks. Below API 23 the
		// device mock-location setting is tested; from 23 on, the retriever's mock detection is
		// used. On a hit, a warning appears; confirming it opens developer settings and ends the
		// process with System.exit(0). The method returns false right after showing the dialog.
		if (Util.getPermiteFakeGPS(this))
			return true;
		
		//Não é possível verificar se na versão 6 o acesso não foi dado
		if ((Build.VERSION.SDK_INT < 23) && (ManagerUtil.isMockLocationOn(this))) {
			Util.showMessageAviso(this, R.string.msgFakeGPS, new ICallback() {
				@Override
				public void callback(String result, Serializable extra) {
					BaseFragmentActivity.this.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
					System.exit(0);
				}
			});
			return false;
		}
		
		//exclusivo para versão 6
		//Verificando se a tela no Developers foi mostrada no Dispositivo
		LocationGooglePlayRetriever loc = LocationGooglePlayRetriever.getInstance(this);
		if ((Build.VERSION.SDK_INT >= 23) && (loc.isMockLocationActive())) {
			Util.showMessageAviso(this, R.string.msgMockLocation, new ICallback() {
				@Override
				public void callback(String result, Serializable extra) {
					BaseFragmentActivity.this.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
					System.exit(0);
				}
			});
			
			return false;
		}
		
		return true;
	}

}
