/*
 * Keeps the pickup and destination of a ride request in one process-wide instance, backed by the
 * private SharedPreferences file SHARED_PREFS_ENDERECO. carregar builds the instance from storage
 * on its first call and returns the cached one after that. Setters change only memory until salvar
 * writes every field back, and apagar empties both memory and storage. Coordinates are stored as
 * strings and parsed back with Double.parseDouble. The two formatted getters join the address
 * parts into one display line.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belrenex.taxi.drivermachine.util.Util;

public class EnderecoSolicitacaoSetupObj {

	private String	endereco, complemento, bairro, cidade, uf, observacao, apelido_partida;
	private String	enderecoDesejado, bairroDesejado, apelido_desejado;
	private double	lat, lng, latDesejado, lngDesejado;

	/**
	 * Shared by every caller of carregar. carregar is synchronized, but the setters, salvar and
	 * apagar are not.
	 */
	private static EnderecoSolicitacaoSetupObj	instance;

	/**
	 * Private so that carregar is the only way to obtain an instance.
	 */
	private EnderecoSolicitacaoSetupObj() {

	}

	/**
	 * Writes every field, including unchanged ones, and commit blocks until the write finishes.
	 * Doubles are stored as text, for example 0.0 becomes "0.0", which carregar parses back.
	 */
	public void salvar(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_ENDERECO", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();

		edt.putString("EnderecoSolicitacaoSetupObj_endereco", endereco);
		edt.putString("EnderecoSolicitacaoSetupObj_complemento", complemento);
		edt.putString("EnderecoSolicitacaoSetupObj_bairro", bairro);
		edt.putString("EnderecoSolicitacaoSetupObj_cidade", cidade);
		edt.putString("EnderecoSolicitacaoSetupObj_uf", uf);
		edt.putString("EnderecoSolicitacaoSetupObj_observacao", observacao);
		edt.putString("EnderecoSolicitacaoSetupObj_apelido_partida", apelido_partida);
		edt.putString("EnderecoSolicitacaoSetupObj_lat", String.valueOf(lat));
		edt.putString("EnderecoSolicitacaoSetupObj_lng", String.valueOf(lng));
		edt.putString("EnderecoSolicitacaoSetupObj_enderecoDesejado", enderecoDesejado);
		edt.putString("EnderecoSolicitacaoSetupObj_bairroDesejado", bairroDesejado);
		edt.putString("EnderecoSolicitacaoSetupObj_apelido_desejado", apelido_desejado);
		edt.putString("EnderecoSolicitacaoSetupObj_latDesejado", String.valueOf(latDesejado));
		edt.putString("EnderecoSolicitacaoSetupObj_lngDesejado", String.valueOf(lngDesejado));

		edt.commit();
	}

	/**
	 * Resets memory first and then clears the whole preferences file. The cached instance stays in
	 * use, so a later carregar returns it with empty values instead of reloading from storage.
	 */
	public void apagar(Context context) {
		endereco = "";
		complemento = "";
		bairro = "";
		cidade = "";
		uf = "";
		observacao = "";
		apelido_partida = "";
		enderecoDesejado = "";
		bairroDesejado = "";
		apelido_desejado = "";
		lat = 0;
		lng = 0;
		latDesejado = 0;
		lngDesejado = 0;

		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_ENDERECO", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.clear();
		edt.commit();
	}

	/**
	 * The context is read only on the first call. Later calls return the cached instance without
	 * touching storage, so changes to the file not made through this instance are not picked up.
	 */
	public static synchronized EnderecoSolicitacaoSetupObj carregar(Context context) {
		if (instance == null) {
			instance = new EnderecoSolicitacaoSetupObj();

			SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_ENDERECO", Context.MODE_PRIVATE);
			instance.endereco = prefs.getString("EnderecoSolicitacaoSetupObj_endereco", "");
			instance.complemento = prefs.getString("EnderecoSolicitacaoSetupObj_complemento", "");
			instance.bairro = prefs.getString("EnderecoSolicitacaoSetupObj_bairro", "");
			instance.cidade = prefs.getString("EnderecoSolicitacaoSetupObj_cidade", "");
			instance.uf = prefs.getString("EnderecoSolicitacaoSetupObj_uf", "");
			instance.observacao = prefs.getString("EnderecoSolicitacaoSetupObj_observacao", "");
			instance.apelido_partida = prefs.getString("EnderecoSolicitacaoSetupObj_apelido_partida", "");
			// Missing keys default to the text "0", so an empty store starts at 0.0. A stored
			// value that is not a number would make parseDouble throw.
			instance.lat = Double.parseDouble(prefs.getString("EnderecoSolicitacaoSetupObj_lat", "0"));
			instance.lng = Double.parseDouble(prefs.getString("EnderecoSolicitacaoSetupObj_lng", "0"));
			instance.enderecoDesejado = prefs.getString("EnderecoSolicitacaoSetupObj_enderecoDesejado", "");
			instance.bairroDesejado = prefs.getString("EnderecoSolicitacaoSetupObj_bairroDesejado", "");
			instance.apelido_desejado = prefs.getString("EnderecoSolicitacaoSetupObj_apelido_desejado", "");
			instance.latDesejado = Double.parseDouble(prefs.getString("EnderecoSolicitacaoSetupObj_latDesejado", "0"));
			instance.lngDesejado = Double.parseDouble(prefs.getString("EnderecoSolicitacaoSetupObj_lngDesejado", "0"));
		}

		return instance;
	}

	public String getFormatedEnderecoPartida() {
		return formatar(apelido_partida, endereco, complemento, bairro);
	}

	public String getFormatedEnderecoDesejado() {
		// An empty destination returns "" instead of a line holding only the nickname. The
		// destination has no complemento, so null is passed in its place.
		if (Util.ehVazio(enderecoDesejado)) return "";
		return formatar(apelido_desejado, enderecoDesejado, null, bairroDesejado);
	}

	/**
	 * Builds endereco, then appends ", complemento", then " - bairro", and finally puts "apelido,
	 * " in front. For example, apelido A, endereco E, complemento C and bairro B give "A, E, C -
	 * B"; with only E and B the result is "E - B".
	 */
	private static String formatar(String apelido, String endereco, String complemento, String bairro) {
		String texto = Util.getSafeString(endereco);
		if (!Util.ehVazio(complemento)) texto += ", " + complemento;
		if (!Util.ehVazio(bairro)) texto += " - " + bairro;
		if (!Util.ehVazio(apelido)) texto = apelido + ", " + texto;
		return texto;
	}

	/**
	 * Unboxes with null mapped to 0, so the coordinate setters accept a null Double without
	 * throwing.
	 */
	private static double valor(Double d) {
		return d == null ? 0 : d;
	}

	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	public String getComplemento() {
		return complemento;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public String getCidade() {
		return cidade;
	}
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	public String getUf() {
		return uf;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public String getApelido_partida() {
		return apelido_partida;
	}
	public void setApelido_partida(String apelido_partida) {
		this.apelido_partida = apelido_partida;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(Double lat) {
		this.lat = valor(lat);
	}
	public double getLng() {
		return lng;
	}
	public void setLng(Double lng) {
		this.lng = valor(lng);
	}
	public void setEnderecoDesejado(String enderecoDesejado) {
		this.enderecoDesejado = enderecoDesejado;
	}
	public void setBairroDesejado(String bairroDesejado) {
		this.bairroDesejado = bairroDesejado;
	}
	public void setApelido_desejado(String apelido_desejado) {
		this.apelido_desejado = apelido_desejado;
	}
	public double getLatDesejado() {
		return latDesejado;
	}
	public void setLatDesejado(Double latDesejado) {
		this.latDesejado = valor(latDesejado);
	}
	public double getLngDesejado() {
		return lngDesejado;
	}
	public void setLngDesejado(Double lngDesejado) {
		this.lngDesejado = valor(lngDesejado);
	}
}
