/*
 * Pairs a transient taxista_id, set by the caller, with a reply array of Conversa that stays null
 * until something fills it.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ListaConversasObj extends DefaultObj {

	private static final long serialVersionUID = 2230090568525289819L;
	private transient String taxista_id;
	private Conversa[] response;

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public Conversa[] getResponse() {
		return response;
	}
}
