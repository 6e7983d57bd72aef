/*
 * Holds three transient ids, user_id, cliente_id and id, each with a getter and a setter, and
 * declares no reply field. Java serialization skips all three, so they last only while the object
 * is in memory.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class DetalhesTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = 3744677163740315335L;
	private transient String user_id;
	private transient String cliente_id;
	private transient String id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
