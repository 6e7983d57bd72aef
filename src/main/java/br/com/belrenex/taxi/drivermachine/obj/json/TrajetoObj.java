/*
 * Sends user and ride ids, which are transient and skipped by Java serialization. It receives the
 * route in response, a non-transient array of Double arrays.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class TrajetoObj extends DefaultObj {

	private static final long serialVersionUID = 539323205627280185L;
	private transient String user_id;
	private transient String id;
	private Double[][] response;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double[][] getResponse() {
		return response;
	}
}
