/*
 * Pairs a transient fila_fila_taxista_id with a reply array of FilaFilaArea entries. Each entry
 * has public pos and nome strings and a private travado flag.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ListaFilaFilaAreaObj extends DefaultObj {

	private static final long serialVersionUID = 3177591598534029916L;
	private transient String fila_fila_taxista_id;
	private FilaFilaArea[] response;

	public class FilaFilaArea {
		public String pos;
		public String nome;
		/**
		 * Primitive boolean, so it reads false when never filled.
		 */
		private boolean travado;

		public boolean getTravado() {
			return travado;
		}
	}

	public String getFila_fila_taxista_id() {
		return fila_fila_taxista_id;
	}

	public void setFila_fila_taxista_id(String fila_fila_taxista_id) {
		this.fila_fila_taxista_id = fila_fila_taxista_id;
	}

	public FilaFilaArea[] getResponse() {
		return response;
	}
}
