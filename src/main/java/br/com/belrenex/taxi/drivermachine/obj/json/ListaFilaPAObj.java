/*
 * Pairs a transient ponto_apoio_id with a reply array of FilaPA entries. Their pos and nome are
 * public String fields, read directly rather than through getters.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ListaFilaPAObj extends DefaultObj {

	private static final long serialVersionUID = 205421692761611251L;
	private transient String ponto_apoio_id;
	private FilaPA[] response;

	public class FilaPA {
		public String pos;
		public String nome;
	}

	public String getPonto_apoio_id() {
		return ponto_apoio_id;
	}

	public void setPonto_apoio_id(String ponto_apoio_id) {
		this.ponto_apoio_id = ponto_apoio_id;
	}

	public FilaPA[] getResponse() {
		return response;
	}
}
