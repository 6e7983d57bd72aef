/*
 * Static helpers for device and app checks, the soft keyboard, feedback sounds, vibration,
 * notifications and waking the screen. The sound helpers share static state. prepareFXSound stores
 * the application context and AudioManager that touchListenerSoundButton and prepareVolume read,
 * so until it runs the click is silent and the volume untouched. tocarSomDisponivel and
 * eliminarLoopSom keep at most one looping MediaPlayer, and tocarTom makes one ToneGenerator on
 * first use and reuses it for every beep.
 */
package br.com.belrenex.taxi.drivermachine.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ManagerUtil {

	public static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * NotificationManager.cancel removes only the notification posted with this id and no tag.
	 */
	private static final int ID_NOTIFICACAO_MENSAGEM = 2;

	private static Context appContext;
	private static AudioManager audioManager;
	private static ToneGenerator toneGenerator;
	/**
	 * The player made by tocarSomDisponivel; eliminarLoopSom releases and clears it before any new
	 * one is created.
	 */
	private static MediaPlayer somLoop;

	public static final View.OnTouchListener touchListenerSoundButton = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Clicks only on press, not on release, and only after prepareFXSound has set
			// audioManager.
			if (event.getAction() == MotionEvent.ACTION_DOWN && audioManager != null) {
				audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
			}
			// Not consuming the event lets the view's own press and click handling run as usual.
			return false;
		}
	};

	public static boolean isDeviceOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which counts as offline here.
		NetworkInfo rede = cm.getActiveNetworkInfo();
		return rede != null && rede.isConnected();
	}

	public static boolean checkAppPermissions(Context ctx) {
		for (String permissao : REQUIRED_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(ctx, permissao) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasSystemOverlayPermission(Context ctx) {
		// Below Android 6.0 there is no runtime overlay grant, so it counts as held; from 6.0 on,
		// Settings.canDrawOverlays decides.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx);
	}

	public static void checkSystemOverlayPermission(final Activity act, String mensagem) {
		// The overlay settings screen for this package opens only when showMessageAviso calls
		// back; the callback's arguments are ignored.
		Util.showMessageAviso(act, mensagem, new ICallback() {
			@Override
			public void callback(String result, Serializable resultObj) {
				act.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + act.getPackageName())));
			}
		});
	}

	public static boolean isMockLocationOn(Context ctx) {
		// Only the value "1" counts as on; any other value or null gives false.
		return "1".equals(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
	}

	public static void showSoftKeyboard(Activity act) {
		showSoftKeyboard(act, act.getCurrentFocus());
	}

	public static void showSoftKeyboard(Activity act, View campo) {
		if (campo == null) {
			return;
		}
		campo.requestFocus();
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(campo, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(Activity act) {
		hideSoftKeyboard(act.getWindow());
	}

	public static void hideSoftKeyboard(Window window) {
		InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token stands for the whole window, so this closes the keyboard
		// whichever field inside had focus.
		imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
	}

	public static void setEditTextEnabled(TextView campo, boolean habilitado) {
		// Focus is switched along with enabled so a disabled field can't take focus or raise the
		// keyboard, and an enabled one can again.
		campo.setEnabled(habilitado);
		campo.setFocusable(habilitado);
		campo.setFocusableInTouchMode(habilitado);
	}

	public static void prepareFXSound(Context ctx) {
		appContext = ctx.getApplicationContext();
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void prepareVolume() {
		// Skipped before prepareFXSound or when the loud-sound preference is off. Otherwise the
		// media stream goes to its maximum, with flags 0 so no volume panel shows.
		if (appContext == null || !PreferencesObj.getInstance(appContext).isLoudSound()) {
			return;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	/**
	 * Runs in order: refresh the context, raise the volume, release the old player, then create
	 * the new one, so two looping players never coexist. The alternative-sound preference picks
	 * the system notification tone over the bundled plim, and the repeat preference loops it until
	 * eliminarLoopSom.
	 */
	public static synchronized void tocarSomDisponivel(Context ctx) {
		prepareFXSound(ctx);
		prepareVolume();
		eliminarLoopSom();
		PreferencesObj prefs = PreferencesObj.getInstance(appContext);
		Uri som = prefs.isAlternativeSound() ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : somPlim(appContext);
		somLoop = MediaPlayer.create(appContext, som);
		// MediaPlayer.create returns null if the sound can't be opened; then nothing plays and
		// somLoop stays null.
		if (somLoop != null) {
			somLoop.setLooping(prefs.isRepeatedSound());
			somLoop.start();
		}
	}

	public static synchronized void eliminarLoopSom() {
		if (somLoop != null) {
			somLoop.release();
			somLoop = null;
		}
	}

	public static void playPagamentoRealizado(Context ctx) {
		// A one-shot player kept apart from somLoop: it frees itself on completion, and
		// eliminarLoopSom does not touch it.
		MediaPlayer mp = MediaPlayer.create(ctx.getApplicationContext(), somPlim(ctx));
		if (mp == null) {
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	public static void callTaxiSound(Context ctx) {
		Ringtone toque = RingtoneManager.getRingtone(ctx.getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (toque != null) {
			toque.play();
		}
	}

	public static void playBipSolicitacaoPendente() {
		tocarTom(ToneGenerator.TONE_PROP_BEEP2, 400);
	}

	public static void blimblom() {
		tocarTom(ToneGenerator.TONE_PROP_ACK, 500);
	}

	public static void playMudaArea() {
		tocarTom(ToneGenerator.TONE_PROP_BEEP, 200);
	}

	public static void playAreaBloqueio() {
		tocarTom(ToneGenerator.TONE_SUP_ERROR, 1000);
	}

	/**
	 * The ToneGenerator constructor throws RuntimeException when no generator can be had. The beep
	 * is then logged and skipped, the field stays null, and the next call tries again.
	 */
	private static synchronized void tocarTom(int tom, int duracao) {
		try {
			if (toneGenerator == null) {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			}
			toneGenerator.startTone(tom, duracao);
		} catch (RuntimeException e) {
			Util.dlog("Tom nao tocado: " + e.getMessage());
		}
	}

	private static Uri somPlim(Context ctx) {
		return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.plim);
	}

	public static void vibrate(Context ctx, long millis) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(millis);
		}
	}

	public static void cancelMessageNotification(Context ctx) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID_NOTIFICACAO_MENSAGEM);
	}

	public static void cancelAllNotification(Context ctx) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void unlockPhone(Window window) {
		// Lets this window show over the lock screen, dismiss a non-secure keyguard and switch the
		// screen on.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		PowerManager pm = (PowerManager) window.getContext().getSystemService(Context.POWER_SERVICE);
		// When the screen is off, a bright wake lock that forces wakeup is also taken; its 5000 ms
		// timeout releases it without a release call.
		if (!pm.isScreenOn()) {
			pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "drivermachine:unlock").acquire(5000);
		}
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getSOVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getIMEI(Context ctx) {
		try {
			// getDeviceId can give null, or throw SecurityException without the phone-state
			// permission. Either way ANDROID_ID is returned instead, and the caller can't tell
			// which id it got.
			String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			Util.dlog("IMEI sem permissao: " + e.getMessage());
		}
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceName() {
		String fabricante = Build.MANUFACTURER;
		String modelo = Build.MODEL;
		// Case-insensitive, to avoid repeating the maker: manufacturer "Foo" with model "FOO X1"
		// gives "FOO X1", and with model "X1" gives "Foo X1".
		if (modelo.toLowerCase().startsWith(fabricante.toLowerCase())) {
			return modelo;
		}
		return fabricante + " " + modelo;
	}
}
