/*
 * Holds a transient user_id and cliente_id, exposed through getters only; no reply field is
 * declared.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ListaTaxistasFavoritosObj extends DefaultObj {

	private static final long serialVersionUID = 1760884229582416898L;
	private transient String user_id;
	private transient String cliente_id;

	public String getUser_id() {
		return user_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}
}
