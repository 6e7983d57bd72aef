/*
 * Pairs the transient request fields user_id, taxista_id, mes and ano with a reply array of
 * CorridaFinalizadaJson entries. Java serialization keeps only the reply.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class HistoricoCorridasFinalizadasObj extends DefaultObj {

	private static final long serialVersionUID = -3116311275042750310L;
	private transient String user_id;
	private transient String taxista_id;
	private transient String mes;
	private transient String ano;
	/**
	 * Null until filled and possibly empty; each element exposes its own getters.
	 */
	private CorridaFinalizadaJson[] response;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public CorridaFinalizadaJson[] getResponse() {
		return response;
	}

	/**
	 * Static and Serializable, so elements need no outer instance and can be written by Java
	 * serialization along with the non-transient response array.
	 */
	public static class CorridaFinalizadaJson implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String data_hora_solicitacao;
		private String endereco_partida;
		private String endereco_destino;
		/**
		 * Boxed Double, unlike the string money fields in other classes, so it can be null.
		 */
		private Double valor_corrida;

		public String getData_hora_solicitacao() {
			return data_hora_solicitacao;
		}

		public String getEndereco_partida() {
			return endereco_partida;
		}

		public String getEndereco_destino() {
			return endereco_destino;
		}

		public Double getValor_corrida() {
			return valor_corrida;
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public String getMes() {
		return mes;
	}

	public String getAno() {
		return ano;
	}
}
