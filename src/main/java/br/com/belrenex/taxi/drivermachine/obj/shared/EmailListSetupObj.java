package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belrenex.taxi.drivermachine.util.Util;

public class EmailListSetupObj {
	private SharedPreferences prefs;
	private static String arrayName = "TXMCloud_Email_Login";

	public EmailListSetupObj(Context ctx) {
		prefs = ctx.getSharedPreferences("TXMCloud_Email_List", Context.MODE_PRIVATE);
	}

	/**
	 * Salva uma lista de emails na área de preferências
	 */
	public void saveArray(String[] values) {
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as a count plus one key per index. After a shorter list is saved, the old
		// higher-index keys stay in the file, but loadArray ignores them.
		editor.putInt(arrayName + "_size", values.length);
		for (int i = 0; i < values.length; i++) {
			editor.putString(arrayName + "_" + i, values[i]);
		}
		editor.commit();
	}

	/**
	 * Carrega a lista de emails da área de preferências
	 */
	public String[] loadArray() {
		int size = prefs.getInt(arrayName + "_size", 0);
		String[] array = new String[size];
		for (int i = 0; i < size; i++) {
			// An index key that is missing yields a null entry.
			array[i] = prefs.getString(arrayName + "_" +i, null);
		}
		return array;
	}

	/**
	 * Adiciona um novo e-mail na lista de e-mails salva
	 */
	public void addEmail(String email) {
		// Adds the e-mail even if it is already in the list; duplicates are kept.
		String[] emails = this.loadArray();
		emails = Util.addend(emails, email);
		this.saveArray(emails);
	}

}
