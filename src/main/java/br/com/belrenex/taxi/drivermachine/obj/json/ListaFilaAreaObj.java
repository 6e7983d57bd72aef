/*
 * Pairs a transient area_id with a reply array of FilaArea entries.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ListaFilaAreaObj extends DefaultObj {

	private static final long serialVersionUID = 597451620549102033L;
	private transient String area_id;
	private FilaArea[] response;

	public class FilaArea {
		/**
		 * pos is a String, so sorting on it is lexicographic: "10" comes before "2".
		 */
		public String pos;
		public String nome;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public FilaArea[] getResponse() {
		return response;
	}
}
