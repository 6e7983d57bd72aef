/*
 * Pairs the transient request fields taxista_id, conversa_id, ultima and texto with a reply array
 * of MensagemJson. Each request field has a getter and a setter. The reply has a getter only and
 * is the only field Java serialization keeps.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ListaMensagensObj extends DefaultObj {

	private static final long serialVersionUID = -916345134421522436L;
	private transient String taxista_id;
	private transient String conversa_id;
	private transient String ultima;
	private transient String texto;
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

	public String getUltima() {
		return ultima;
	}

	public void setUltima(String ultima) {
		this.ultima = ultima;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public MensagemJson[] getResponse() {
		return response;
	}
}
