/*
 * Holds a reply with three arrays, areas, pontos and filas, all of the same FilaJson type, so one
 * entry type serves each list.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaFilasObj extends DefaultObj {

	private static final long serialVersionUID = 313691315333986791L;
	private FilasObj response;

	public static class FilasObj {
		private FilaJson[] areas;
		private FilaJson[] pontos;
		private FilaJson[] filas;

		public FilaJson[] getAreas() {
			return areas;
		}

		public FilaJson[] getPontos() {
			return pontos;
		}

		public FilaJson[] getFilas() {
			return filas;
		}
	}

	/**
	 * Static and Serializable, so entries can be serialized on their own, without an outer
	 * instance.
	 */
	public static class FilaJson implements Serializable {
		private static final long serialVersionUID = -1086312605724950912L;
		private String id;
		private String nome;
		/**
		 * taxistas is a String, not a count or a list, and parsing it is left to the caller.
		 */
		private String taxistas;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}

		public String getTaxistas() {
			return taxistas;
		}
	}

	public FilasObj getResponse() {
		return response;
	}
}
