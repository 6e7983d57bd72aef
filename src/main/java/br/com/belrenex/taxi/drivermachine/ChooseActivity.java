/*
 * Gates app start on Firebase push registration. When the device is online, it loads the stored
 * configuration and forces a logout if that configuration was saved below version 202. It then
 * obtains a messaging token before opening SplashActivity. inicializarPushService is the hub: it
 * checks Play Services, asks getFcmToken for a token, and writes the result into the
 * configuration's server-registration record. It then either waits behind a progress dialog or
 * goes on to inicializarView. An empty token leaves the flow waiting until a FcmToken notification
 * reruns inicializarPushService on the UI thread. Offline, unsupported and failed cases show a
 * message whose callback finishes the activity.
 */
package br.com.belrenex.taxi.drivermachine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import br.com.belrenex.taxi.drivermachine.obj.GCM.IInstanceIdReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class ChooseActivity extends Activity implements IInstanceIdReceiver {

	private Intent it;
	private Handler h;
	private ConfiguracaoObj conf;

	MessageController mc;
	private ProgressDialog pdGCM;
	private final int DELAY_BETWEEN_CHECK_GCM = 2000;
	private int contadorGCM = 3;
	private boolean isRunning = false;

	/**
	 * Request code for the Play Services error dialog. onActivityResult retries registration only
	 * when this code comes back with RESULT_OK.
	 */
	private final static int PLAY_SERVICES_RETURN = 5;
	/**
	 * Configurations whose stored version is below this are logged out at start, before
	 * registration. A new token raises the stored version to the app version code.
	 */
	private final static int TXM_VERSION_FIREBASE = 202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mc = MessageController.getInstance(ChooseActivity.this);
		
		setContentView(R.layout.choose);
		if (!ManagerUtil.isDeviceOnline(ChooseActivity.this)) {
			Util.showMessageAviso(this, R.string.deviceNotOnline, new ICallback() {

				@Override
				public void callback(String msgErro, Serializable resposta) {
					finish();
				}
			});
		} else {
			ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(ChooseActivity.this);
			ManagerUtil.prepareFXSound(this);

			// processo de atualizacao, apenas force logout
			conf = ConfiguracaoObj.carregar(this);
			if(conf.getVersion() < TXM_VERSION_FIREBASE){
				TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);
				taxiSetupObj.doLogout(this);
			}
			
			// Created here on the UI thread so that notificationCallback can post back to it. It
			// exists only on the online path.
			h = new Handler();

			inicializarPushService();
		}

	}

	private void inicializarView() {
		it = new Intent(ChooseActivity.this, SplashActivity.class);
		
		// Normally reached right after a token was saved with the current version code, so the
		// splash screen opens. If the flag or the version does not match, registration is
		// attempted again.
		if (conf.getRegistroServidor().isGCMRegistroServidorOk() && (ManagerUtil.getAppVersionCode(ChooseActivity.this) == conf.getVersion())) {
			startActivity(it);
			
			finish();
		} else {
			inicializarPushService();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mc.addClientReceiver(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (pdGCM != null && pdGCM.isShowing()) {
			pdGCM.dismiss();
			pdGCM = null;
		}
		
		// Paired with the addClientReceiver call in onResume.
		mc.removeClientReceiver(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK for the Play Services request, or any other request
		// code, closes the activity.
		if (requestCode == PLAY_SERVICES_RETURN) {
			if (resultCode == Activity.RESULT_OK) {
				inicializarPushService();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Returns true only when Play Services is available. A user-recoverable problem shows the
	 * platform dialog, whose result comes back through onActivityResult, and returns false. Any
	 * other problem throws, and inicializarPushService turns that into an abort message.
	 */
	private boolean checkPlayServices() throws UnsupportedOperationException {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RETURN).show();
			} 
			else throw new UnsupportedOperationException();
			return false;
		}
		return true;
	}

	private void inicializarPushService() {
		try {
			// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
			if (checkPlayServices()) {
				String token = getFcmToken(this);

				// An empty token means none is available yet, or getFcmToken just cleared it after
				// a version change. The record is marked unregistered and the user waits for a
				// FcmToken notification.
				if (Util.ehVazio(token)) {
					conf.getRegistroServidor().setGCMRegistroServidorOk(false);
					conf.getRegistroServidor().setToken(null);
				}
				else {
					conf.getRegistroServidor().setToken(token);
					conf.getRegistroServidor().setGCMRegistroServidorOk(true);
				}
				
				conf.getRegistroServidor().setUltimaTentativa(new Date());

				if (Util.ehVazio(token)) {
					conf.salvar(this);
					mostrarProgresso();
				}
				else {
					// Storing the current version code here makes the version comparison in
					// inicializarView pass.
					conf.setVersion(ManagerUtil.getAppVersionCode(this));
					conf.salvar(this);
					inicializarView();
				}

			}
		}catch (UnsupportedOperationException e) {
			Util.showAbortMessage(this, R.string.gcm_not_supported, new ICallback() {

				@Override
				public void callback(String msgErro, Serializable resposta) {
					finish();
				}
			});
		}catch (Exception e) {
			// The cleared registration is saved before aborting, so the next start finds no stored
			// token and asks Firebase again.
			Crashlytics.logException(e);
			conf.getRegistroServidor().setUltimaTentativa(new Date());
			conf.getRegistroServidor().setGCMRegistroServidorOk(false);
			conf.getRegistroServidor().setToken(null);
			conf.salvar(this);
			Util.showAbortMessage(this, e.getMessage(), new ICallback() {

				@Override
				public void callback(String msgErro, Serializable resposta) {
					finish();
				}
			});
		}
	}

	private void mostrarProgresso() {
		// Keeps a single dialog; repeated empty-token rounds reuse the one already showing. The
		// dialog is cancelable.
		if (pdGCM == null || !pdGCM.isShowing()) {
			pdGCM = ProgressDialog.show(ChooseActivity.this, getResources().getString(R.string.aviso),
					getResources().getString(R.string.aguardeRegistroGCM), true, true);
		}
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getFcmToken(final Context context) {
		// A stored token wins; Firebase is asked only when none is stored.
		String registrationId = conf.getRegistroServidor().getToken();
		if (Util.ehVazio(registrationId)) {
			registrationId = FirebaseInstanceId.getInstance().getToken();
		}
		
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new app version.
		int registeredVersion = conf.getVersion();
		int currentVersion = ManagerUtil.getAppVersionCode(context);
		// Example: stored version 201 and app version 205 sets the version to 205, deletes the
		// instance ID in the background and returns "". The caller saves 205 and waits, and on the
		// next call the versions match, so a Firebase token is returned.
		if (registeredVersion != currentVersion) {
			Util.dlog("Different app versions.  New GCM registration required.");
			// o ID e apagado uma vez por versao: o token que chegar depois ja vale para esta
			conf.setVersion(currentVersion);
			
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						// Deleting the instance ID invalidates the current token; auto-init is
						// then switched off and on again so Firebase messaging generates a new
						// one.
						FirebaseInstanceId.getInstance().deleteInstanceId();
						FirebaseMessaging.getInstance().setAutoInitEnabled(false);
						FirebaseMessaging.getInstance().setAutoInitEnabled(true);
					} catch (IOException e) {
						System.out.println("TXMDBG - " + e.toString());
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute(null, null, null);
			
			return "";
		}
		return registrationId;
	}

	@Override
	public boolean notificationCallback(Object objRetorno) {
		// Only FcmToken notifications are handled, and true is returned only for them.
		if (objRetorno instanceof TxmFirebaseMessagingService.FcmToken) {
			// envia Runnable para a UI Thread
			h.post(new Runnable() {
				@Override
				public void run() {
					// desliga esperar
					if (pdGCM != null && pdGCM.isShowing()) {
						pdGCM.dismiss();
						pdGCM = null;
					}
					inicializarPushService();
				}
			});
			
			return true;
		}
		return false;
	}
}
