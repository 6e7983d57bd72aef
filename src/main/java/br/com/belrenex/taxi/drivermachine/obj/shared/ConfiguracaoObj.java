/*
 * Keeps the shared server-registration state and a stored version number in one cached object,
 * persisted in the private preferences file SHARED_PREFS. carregar loads it once.
 * getRegistroServidor hands out the live inner object, so edits made through it reach the file
 * only when salvar is called.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belrenex.taxi.drivermachine.obj.RegistroServidorObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

public class ConfiguracaoObj {

	private static ConfiguracaoObj	instance;

	/**
	 * Built together with this object so that carregar can call its setters immediately. This
	 * reference is never replaced.
	 */
	private RegistroServidorObj		registroServidorObj	= new RegistroServidorObj();
	private int						version;

	private ConfiguracaoObj() {

	}

	public void salvar(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();

		edt.putBoolean("Configuracao_GCMRegistroServidorOk"	, registroServidorObj.isGCMRegistroServidorOk());
		// The date is stored as text by Util.getStrData and parsed back in carregar with the
		// pattern dd/MM/yyyy, so both must use the same format.
		edt.putString("Configuracao_ultimaTentativa"		, Util.getStrData(registroServidorObj.getUltimaTentativa()));
		edt.putString("Configuracao_token"					, registroServidorObj.getToken());
		edt.putInt   ("Configuracao_version"				, getVersion());

		edt.commit();
	}

	public static synchronized ConfiguracaoObj carregar(Context context) {
		if (instance == null) {
			instance = new ConfiguracaoObj();

			SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			instance.registroServidorObj.setGCMRegistroServidorOk( prefs.getBoolean("Configuracao_GCMRegistroServidorOk", false));
			instance.registroServidorObj.setUltimaTentativa(       Util.getDateFromString(prefs.getString("Configuracao_ultimaTentativa", ""), "dd/MM/yyyy"));
			instance.registroServidorObj.setToken(                 prefs.getString("Configuracao_token", ""));
			// Reads as 0 if no version has ever been saved.
			instance.version                 = prefs.getInt(    "Configuracao_version", 0);

		}

		return instance;
	}

	public RegistroServidorObj getRegistroServidor() {
		return registroServidorObj;
	}


	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}

}
