/*
 * Holds one persisted on/off flag in the "SHARED_PREFS" file. carregar creates the shared instance
 * once and reads the flag with a default of false; salvar writes the current value back after
 * setAtivo changes it.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MessageVoiceSetupObj {
	private static MessageVoiceSetupObj instance;
	private Boolean ativo;
	
	private MessageVoiceSetupObj() {
	}
	
	public void salvar(Context ctx) {
		Editor editor = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
		editor.putBoolean("MessageVoiceSetupObj_ativo", ativo);
		editor.commit();
	}
	
	public static synchronized MessageVoiceSetupObj carregar(Context ctx) {
		if (instance == null) {
			instance = new MessageVoiceSetupObj();
			SharedPreferences shared = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			// Read from storage only on the first load; later carregar calls return the in-memory
			// value.
			instance.ativo = shared.getBoolean("MessageVoiceSetupObj_ativo", false);
		}
		return instance;
	}	
	
	public Boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

}
