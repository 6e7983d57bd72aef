/*
 * Collects the inputs for a cancellation: user_id and taxista_id, the id being cancelled, a
 * motivo_cancelamento_id, a position and a version string. Every field is transient, so Java
 * serialization keeps none of them, and each is read back through its own getter.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class CancelarCorridaTaxiObj extends DefaultObj {

	private static final long serialVersionUID = 4007761791370104460L;
	private transient String user_id;
	private transient String taxista_id;
	private transient String id;
	private transient String motivo_cancelamento_id;
	/**
	 * Latitude and longitude are boxed Double, so a missing position stays null instead of
	 * becoming 0.0, which is a real coordinate.
	 */
	private transient Double latitude;
	private transient Double longitude;
	private transient String versao;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMotivo_cancelamento_id() {
		return motivo_cancelamento_id;
	}

	public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
		this.motivo_cancelamento_id = motivo_cancelamento_id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}
}
