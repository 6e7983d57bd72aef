/*
 * Pairs the transient request ids user_id, taxista_id and id, set by the caller, with a
 * non-transient reply, response, of type DetalhesCorridaJson. Java serialization keeps only
 * response and drops the ids.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class DetalhesCorridaTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = -4167640356919940524L;
	private transient String user_id;
	private transient String taxista_id;
	private transient String id;
	private DetalhesCorridaJson response;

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

	public DetalhesCorridaJson getResponse() {
		return response;
	}
}
