/*
 * Holds three transient request fields, user_id, login and id, each with a getter and a setter. It
 * declares no reply field, and Java serialization skips all three.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class LogoutTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = -2654070346468127420L;
	private transient String user_id;
	private transient String login;
	private transient String id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
