/*
 * Holds the user_id and taxista_id for this request. Both are transient, so Java serialization
 * drops them and they last only while the object is in memory.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class AutorizacaoPendenteObj extends DefaultObj {

	private static final long serialVersionUID = -3005586352152993226L;
	private transient String user_id;
	private transient String taxista_id;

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
}
