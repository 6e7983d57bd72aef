/*
 * Serializable pair of a field name and its message, with getters only.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import java.io.Serializable;

public class ValidationErrors implements Serializable {

	private static final long serialVersionUID = -2068959859697768155L;
	private String field;
	private String message;

	public String getField() {
		return field;
	}

	public String getMessage() {
		return message;
	}
}
