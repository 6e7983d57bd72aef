/*
 * Carries the response array of UFJson entries. Each entry exposes id, sigla and nome through
 * getters only.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class UFObj extends DefaultObj {

	private static final long serialVersionUID = 2513028904306030809L;
	private UFJson[] response;

	public class UFJson {
		private String id;
		private String sigla;
		private String nome;

		public String getId() {
			return id;
		}

		public String getSigla() {
			return sigla;
		}

		public String getNome() {
			return nome;
		}
	}

	public UFJson[] getResponse() {
		return response;
	}
}
