/*
 * Carries a photo upload: the caller sets a transient user_id, finalidade and the raw image bytes,
 * and the reply holds a single id string.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class FotoObj extends DefaultObj {

	private static final long serialVersionUID = -2735052535856573812L;
	private transient String user_id;
	private transient String finalidade;
	private transient byte[] foto;
	private FotoJson response;

	public class FotoJson {
		private String id;

		public String getId() {
			return id;
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getFinalidade() {
		return finalidade;
	}

	public void setFinalidade(String finalidade) {
		this.finalidade = finalidade;
	}

	public byte[] getFoto() {
		return foto;
	}

	/**
	 * Stores the caller's array itself, not a copy, so changing that array afterwards changes what
	 * getFoto returns.
	 */
	public void setFoto(byte[] foto) {
		this.foto = foto;
	}

	public FotoJson getResponse() {
		return response;
	}
}
