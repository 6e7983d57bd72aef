/*
 * Bundles user, driver and ride identifiers with a registro code and an optional position for one
 * ride event. Every field is transient, so Java serialization of the object carries none of them.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class RegistrarEventoCorridaTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = 983006229111080059L;
	private transient String user_id;
	private transient String taxista_id;
	private transient String id;
	private transient String registro;
	/**
	 * lat and lng are boxed Doubles, so unlike primitives they can be left null.
	 */
	private transient Double lat;
	private transient Double lng;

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

	public String getRegistro() {
		return registro;
	}

	public void setRegistro(String registro) {
		this.registro = registro;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}
}
