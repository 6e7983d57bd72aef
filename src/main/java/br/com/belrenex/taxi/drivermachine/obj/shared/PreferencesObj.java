/*
 * Gives read access to user options kept in the app's default SharedPreferences, plus one setter
 * for the floating display options. The single instance keeps a context captured on the first
 * getInstance call. Each getter reads storage again, so it reflects values committed elsewhere,
 * such as the pref_floating_alert key that ConfiguracaoTaxistaSetupObj.salvar removes. A getter
 * returns its hard-coded default when its key is absent.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PreferencesObj {
	private static PreferencesObj instance;
	private Context context;

	private PreferencesObj() {
	}

	public	boolean isLoudSound() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_max_volume", true);
	}

	public	boolean isRepeatedSound() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_freq_sound", false);
	}

	public	boolean isAlternativeSound() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_alternate_sound", false);
	}

	public	boolean isPopupMessages() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_pop_message", true);
	}
	
	public	boolean isExibirFloatingWidget() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_floating_widget", true);
	}	

	public	boolean isExibirFloatingAlert() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_floating_alert", true);
	}	
	
	public	boolean isAlertaPendentes() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_alerta_pendencias", true);
	}
	
	public static synchronized PreferencesObj getInstance(Context ctx){
		if (PreferencesObj.instance == null) {
			PreferencesObj.instance = new PreferencesObj();
			// The application context is kept rather than ctx itself, so it stays valid after the
			// calling component ends. Contexts passed on later calls are ignored.
			instance.context = ctx.getApplicationContext(); 
		}
		
		return PreferencesObj.instance;
	}
	
	/**
	 * @param status true para visível e false para invisível
	 * 
	 * Atualiza a preferencia pelo usuário relacionado a apresentação dos FloatingAlert e FloatingWidget 
	 */
	public void setFloatingWidgetPrefs(boolean status){		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor prefsEditor = prefs.edit();
		// Both keys receive the same value, so the floating alert and the floating widget are
		// switched on or off together.
		prefsEditor.putBoolean("pref_floating_alert", status);
		prefsEditor.putBoolean("pref_floating_widget", status);
		prefsEditor.commit();
	}
}
