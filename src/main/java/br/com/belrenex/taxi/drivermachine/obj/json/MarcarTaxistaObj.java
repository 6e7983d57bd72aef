/*
 * Holds four transient fields, user_id, cliente_id, taxista_id and tipo_relacionamento, exposed
 * through getters only, and declares no reply field. tipo_relacionamento is a plain String, not an
 * enum, so its allowed values are not checked here.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class MarcarTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = 1491347716769856307L;
	private transient String user_id;
	private transient String cliente_id;
	private transient String taxista_id;
	private transient String tipo_relacionamento;

	public String getUser_id() {
		return user_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public String getTipo_relacionamento() {
		return tipo_relacionamento;
	}
}
