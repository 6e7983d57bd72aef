/*
 * Builds a completion payload. The caller gets the single AutorizacaoJson from getSolicitacao and
 * fills its taxista_id, id, valor_corrida and numero_autorizacao through that object's setters.
 * The payload has setters only, and it is transient in the outer object, so Java serialization of
 * the outer object does not carry it.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class EnviarFinalizacaoObj extends DefaultObj {

	private static final long serialVersionUID = -321424546125603672L;
	private transient String user_id;
	private transient AutorizacaoJson solicitacao = new AutorizacaoJson();

	public static class AutorizacaoJson {
		private String taxista_id;
		private String id;
		private String valor_corrida;
		private String numero_autorizacao;

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setValor_corrida(String valor_corrida) {
			this.valor_corrida = valor_corrida;
		}

		public void setNumero_autorizacao(String numero_autorizacao) {
			this.numero_autorizacao = numero_autorizacao;
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public AutorizacaoJson getSolicitacao() {
		return solicitacao;
	}
}
