/*
 * Pairs a transient request, the user_id and login set by the caller, with a reply, response. The
 * reply's only field is a message string, read through getMensagem, and response stays null until
 * something fills it.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class EsqueciSenhaObj extends DefaultObj {

	private static final long serialVersionUID = 2735629162514362194L;
	private transient String user_id;
	private transient String login;
	private EsqueciSenhaJson response;

	public class EsqueciSenhaJson {
		private String mensagem;

		public String getMensagem() {
			return mensagem;
		}
	}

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

	public EsqueciSenhaJson getResponse() {
		return response;
	}
}
