/*
 * Holds the user id, login, current password, new password and its confirmation for a password
 * change. All of them are transient, so Java serialization of the object leaves them out.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class TrocarSenhaObj extends DefaultObj {

	private static final long serialVersionUID = 914302892688040680L;
	private transient String user_id;
	private transient String login;
	private transient String senha;
	/**
	 * The getters and setters do no checking, and each value is stored exactly as given.
	 */
	private transient String nova_senha;
	private transient String confirmacao;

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

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getNova_senha() {
		return nova_senha;
	}

	public void setNova_senha(String nova_senha) {
		this.nova_senha = nova_senha;
	}

	public String getConfirmacao() {
		return confirmacao;
	}

	public void setConfirmacao(String confirmacao) {
		this.confirmacao = confirmacao;
	}
}
