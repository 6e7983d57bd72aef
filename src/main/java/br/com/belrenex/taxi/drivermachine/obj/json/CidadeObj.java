/*
 * Pairs a state id sent as input with the array of cities returned for it. The state id is
 * transient, so a serialized copy keeps only the response. Each city entry carries its id, its
 * state id, its name and four fare values, and its string form is just the name.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class CidadeObj extends DefaultObj {

	private static final long serialVersionUID = 1681435898691734838L;
	private transient String uf_id;
	/**
	 * Null until a response is set. An empty array means no cities.
	 */
	private CidadeJson[] response;

	public String getUf_id() {
		return uf_id;
	}

	public void setUf_id(String uf_id) {
		this.uf_id = uf_id;
	}

	public CidadeJson[] getResponse() {
		return response;
	}

	public void setResponse(CidadeJson[] response) {
		this.response = response;
	}

	/**
	 * Non-static inner class, so entries need an enclosing CidadeObj.
	 */
	public class CidadeJson {

		private String id;
		private String uf_id;
		private String nome_cidade;
		/**
		 * The fare values are boxed Doubles and stay null when absent, so unboxing them without a
		 * check can throw.
		 */
		private Double valor_taxa_cobranca;
		private Double valor_bandeirada;
		private Double valor_kilometragem;
		private Double valor_parado;

		/**
		 * Returns only the city name, or null when the name is unset.
		 */
		@Override
		public String toString() {
			return nome_cidade;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUf_id() {
			return uf_id;
		}

		public void setUf_id(String uf_id) {
			this.uf_id = uf_id;
		}

		public String getNome_cidade() {
			return nome_cidade;
		}

		public void setNome_cidade(String nome_cidade) {
			this.nome_cidade = nome_cidade;
		}

		public Double getValor_taxa_cobranca() {
			return valor_taxa_cobranca;
		}

		public void setValor_taxa_cobranca(Double valor_taxa_cobranca) {
			this.valor_taxa_cobranca = valor_taxa_cobranca;
		}

		public Double getValor_bandeirada() {
			return valor_bandeirada;
		}

		public void setValor_bandeirada(Double valor_bandeirada) {
			this.valor_bandeirada = valor_bandeirada;
		}

		public Double getValor_kilometragem() {
			return valor_kilometragem;
		}

		public void setValor_kilometragem(Double valor_kilometragem) {
			this.valor_kilometragem = valor_kilometragem;
		}

		public Double getValor_parado() {
			return valor_parado;
		}

		public void setValor_parado(Double valor_parado) {
			this.valor_parado = valor_parado;
		}

	}

}
