/*
 * Pairs the transient request fields taxista_id, conversa_id and primeira with a reply array of
 * MensagemJson. Only response is kept by Java serialization. primeira is a String, so any numeric
 * or flag meaning is left to the caller.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ListaAnterioresObj extends DefaultObj {

	private static final long serialVersionUID = -1472886606544802462L;
	private transient String taxista_id;
	private transient String conversa_id;
	private transient String primeira;
	private MensagemJson[] response;

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public String getConversa_id() {
		return conversa_id;
	}

	public void setConversa_id(String conversa_id) {
		this.conversa_id = conversa_id;
	}

	public String getPrimeira() {
		return primeira;
	}

	public void setPrimeira(String primeira) {
		this.primeira = primeira;
	}

	public MensagemJson[] getResponse() {
		return response;
	}
}
