/*
 * Exposes user, ride and client identifiers through getters only. Nothing in this class assigns
 * them, and all three are transient.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class SolicitarTaxiNovamenteObj extends DefaultObj {

	private static final long serialVersionUID = -1657765160532213739L;
	private transient String user_id;
	private transient String id;
	private transient String cliente_id;

	public String getUser_id() {
		return user_id;
	}

	public String getId() {
		return id;
	}

	public String getCliente_id() {
		return cliente_id;
	}
}
