/*
 * Holds one shared rating setup (a score, a flag and a note) in memory. carregar loads it from the
 * private preferences file SHARED_PREFS_AVAL, salvar writes it back, and apagar wipes it.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class AvaliacaoSetupObj {
	/**
	 * Created once by carregar and then shared, so every caller sees the same fields.
	 */
	private static AvaliacaoSetupObj	instance;

	private Integer						nota;
	private Boolean						checked;
	private String						anotacao;

	private AvaliacaoSetupObj() {

	}

	/**
	 * Commits synchronously. nota and checked are unboxed here, so they must not be null.
	 */
	public void salvar(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_AVAL", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();

		edt.putInt("AvaliacaoSetupObj_nota", nota);
		edt.putBoolean("AvaliacaoSetupObj_checked", checked);
		edt.putString("AvaliacaoSetupObj_anotacao", anotacao);

		edt.commit();
	}

	/**
	 * Reads the file only on the first call. Later calls return the cached object without
	 * rereading it. Missing keys give 0, false and empty text.
	 */
	public static synchronized AvaliacaoSetupObj carregar(Context context) {
		if (instance == null) {
			instance = new AvaliacaoSetupObj();

			SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_AVAL", Context.MODE_PRIVATE);
			instance.nota = prefs.getInt("AvaliacaoSetupObj_nota", 0);
			instance.checked = prefs.getBoolean("AvaliacaoSetupObj_checked", false);
			instance.anotacao = prefs.getString("AvaliacaoSetupObj_anotacao", "");
		}

		return instance;
	}

	public Integer getNota() {
		return nota;
	}
	public void setNota(Integer nota) {
		this.nota = nota;
	}
	/**
	 * Resets the fields to the same defaults that carregar uses. clear() then drops every key in
	 * SHARED_PREFS_AVAL, not only these three.
	 */
	public void apagar(Context context) {
		this.nota = 0;
		this.checked = false;
		this.anotacao = "";

		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_AVAL", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.clear();
		edt.commit();
	}

	public Boolean getChecked() {
		return checked;
	}
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	public String getAnotacao() {
		return anotacao;
	}
	public void setAnotacao(String anotacao) {
		this.anotacao = anotacao;
	}
}
