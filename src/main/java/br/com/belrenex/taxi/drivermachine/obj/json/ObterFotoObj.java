/*
 * Holds the identifiers of a photo request and, once set, the image bytes. All three fields are
 * transient, so Java serialization of the object leaves them out.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ObterFotoObj extends DefaultObj {

	private static final long serialVersionUID = -2993777265202290561L;
	private transient String user_id;
	private transient String id;
	private transient byte[] imageBytes;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller show through.
	 */
	public byte[] getImageBytes() {
		return imageBytes;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
}
