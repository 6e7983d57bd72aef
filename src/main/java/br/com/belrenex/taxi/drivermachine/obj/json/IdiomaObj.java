/*
 * Holds only a reply: an array of IdiomaJson entries, each an id and a name read through getters,
 * and null until something fills it.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class IdiomaObj extends DefaultObj {

	private static final long serialVersionUID = -1563339621538429648L;
	private IdiomaJson[] response;

	public class IdiomaJson {
		private String id;
		private String nome;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}
	}

	public IdiomaJson[] getResponse() {
		return response;
	}
}
