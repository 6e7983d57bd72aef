/*
 * Holds a driver id and a ride id for rejecting a ride. Both are transient, so Java serialization
 * of the object drops them.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class RejeitarCorridaObj extends DefaultObj {

	private static final long serialVersionUID = -1730476731342015906L;
	private transient String taxista_id;
	private transient String id;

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
}
