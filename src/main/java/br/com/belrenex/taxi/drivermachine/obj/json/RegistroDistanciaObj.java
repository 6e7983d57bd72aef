/*
 * Carries user, driver and ride identifiers together with a distance kept as text. All four fields
 * are transient, so Java serialization of the object leaves them out.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class RegistroDistanciaObj extends DefaultObj {

	private static final long serialVersionUID = 4605228867156649860L;
	private transient String user_id;
	private transient String taxista_id;
	/**
	 * The distance is a String, so its numeric format depends entirely on whoever sets it.
	 */
	private transient String distancia;
	private transient String id;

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

	public String getDistancia() {
		return distancia;
	}

	public void setDistancia(String distancia) {
		this.distancia = distancia;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
