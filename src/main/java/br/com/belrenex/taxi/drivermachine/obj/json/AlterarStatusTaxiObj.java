/*
 * Carries a status change for a taxista: the caller fills the transient request fields through
 * setters, and force_logout, message and taxistasAtivos come back readable only through getters.
 * Java serialization skips the transient fields, so only the three reply fields survive it.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class AlterarStatusTaxiObj extends DefaultObj {

	private static final long serialVersionUID = -1222306390017058242L;
	/**
	 * Transient, as are the seven request fields after it, so none of them is written when the
	 * object is serialized.
	 */
	private transient String user_id;
	private transient String taxista_id;
	private transient String status;
	private transient String imei;
	private transient String modelo;
	private transient String versao;
	private transient String versao_so;
	/**
	 * Boxed Boolean, so null (never set) stays distinct from false.
	 */
	private transient Boolean botao_pressionado;
	/**
	 * Primitive, so it reads false when nothing fills it; no setter exists.
	 */
	private boolean force_logout;
	private String message;
	private String taxistasAtivos;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getVersao_so() {
		return versao_so;
	}

	public void setVersao_so(String versao_so) {
		this.versao_so = versao_so;
	}

	public Boolean getBotao_pressionado() {
		return botao_pressionado;
	}

	public void setBotao_pressionado(Boolean botao_pressionado) {
		this.botao_pressionado = botao_pressionado;
	}

	public boolean getForce_logout() {
		return force_logout;
	}

	public String getMessage() {
		return message;
	}

	public String getTaxistasAtivos() {
		return taxistasAtivos;
	}
}
