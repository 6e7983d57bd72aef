/*
 * Builds a finishing payload and holds the payment reply. The caller gets the single
 * FinalizacaoJson from getSolicitacao and fills it through its setters. The reply, response,
 * carries status_pagamento, which can be compared against the three STATUS_PAGAMENTO constants.
 * The payload is transient in the outer object, so Java serialization keeps only response.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class FinalizarCorridaObj extends DefaultObj {

	private static final long serialVersionUID = -474288191760890006L;
	private transient String user_id;
	/**
	 * Created with the object, so getSolicitacao never returns null on a freshly constructed
	 * instance.
	 */
	private transient FinalizacaoJson solicitacao = new FinalizacaoJson();
	private FinalizarCorridaJson response;

	/**
	 * Compare these with equals, not ==, because a string read into status_pagamento need not be
	 * the same instance as these literals.
	 */
	public static final String STATUS_PAGAMENTO_PAGO = "PAGO";
	public static final String STATUS_PAGAMENTO_PENDENTE = "PENDENTE";
	public static final String STATUS_PAGAMENTO_RECUSADO = "RECUSADO";

	public static class FinalizacaoJson {
		private String id;
		private String taxista_id;
		private String numero_autorizacao;
		/**
		 * The destination coordinates are boxed Double, so an unset value stays null instead of
		 * reading as 0.0.
		 */
		private Double lat_destino;
		private Double lng_destino;
		/**
		 * Both routes are kept as single strings, and whoever fills them decides the encoding.
		 */
		private String trajeto_passageiro;
		private String trajeto_corrida;
		/**
		 * Durations and stopped time are Long and distances are Double, all boxed so each can be
		 * left null on its own. Their units are not fixed by this class.
		 */
		private Long duracao_passageiro_taximetro_virtual;
		private Double distancia_passageiro_taximetro_virtual;
		private Long duracao_taximetro_virtual;
		private Long tempo_parado_taximetro_virtual;
		private Double distancia_taximetro_virtual;
		/**
		 * All money fields are strings, so the caller chooses the number format.
		 * valor_corrida_integral, valor_cupom and valor_desconto are separate fields, and this
		 * class does not check that they add up.
		 */
		private String valor_corrida;
		private String valor_corrida_integral;
		private String valor_cupom;
		private String valor_desconto;
		private String valor_taximetro;
		private String valor_taximetro_original;
		private String observacao_taxista;

		public void setId(String id) {
			this.id = id;
		}

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public void setNumero_autorizacao(String numero_autorizacao) {
			this.numero_autorizacao = numero_autorizacao;
		}

		public void setLat_destino(Double lat_destino) {
			this.lat_destino = lat_destino;
		}

		public void setLng_destino(Double lng_destino) {
			this.lng_destino = lng_destino;
		}

		public void setTrajeto_passageiro(String trajeto_passageiro) {
			this.trajeto_passageiro = trajeto_passageiro;
		}

		public void setTrajeto_corrida(String trajeto_corrida) {
			this.trajeto_corrida = trajeto_corrida;
		}

		public void setDuracao_passageiro_taximetro_virtual(Long duracao_passageiro_taximetro_virtual) {
			this.duracao_passageiro_taximetro_virtual = duracao_passageiro_taximetro_virtual;
		}

		public void setDistancia_passageiro_taximetro_virtual(Double distancia_passageiro_taximetro_virtual) {
			this.distancia_passageiro_taximetro_virtual = distancia_passageiro_taximetro_virtual;
		}

		public void setDuracao_taximetro_virtual(Long duracao_taximetro_virtual) {
			this.duracao_taximetro_virtual = duracao_taximetro_virtual;
		}

		public void setTempo_parado_taximetro_virtual(Long tempo_parado_taximetro_virtual) {
			this.tempo_parado_taximetro_virtual = tempo_parado_taximetro_virtual;
		}

		public void setDistancia_taximetro_virtual(Double distancia_taximetro_virtual) {
			this.distancia_taximetro_virtual = distancia_taximetro_virtual;
		}

		public void setValor_corrida(String valor_corrida) {
			this.valor_corrida = valor_corrida;
		}

		public void setValor_corrida_integral(String valor_corrida_integral) {
			this.valor_corrida_integral = valor_corrida_integral;
		}

		public void setValor_cupom(String valor_cupom) {
			this.valor_cupom = valor_cupom;
		}

		public void setValor_desconto(String valor_desconto) {
			this.valor_desconto = valor_desconto;
		}

		public void setValor_taximetro(String valor_taximetro) {
			this.valor_taximetro = valor_taximetro;
		}

		public void setValor_taximetro_original(String valor_taximetro_original) {
			this.valor_taximetro_original = valor_taximetro_original;
		}

		public void setObservacao_taxista(String observacao_taxista) {
			this.observacao_taxista = observacao_taxista;
		}
	}

	/**
	 * Inner class with a getter only, so status_pagamento is null until something fills it.
	 */
	public class FinalizarCorridaJson {
		private String status_pagamento;

		public String getStatus_pagamento() {
			return status_pagamento;
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public FinalizacaoJson getSolicitacao() {
		return solicitacao;
	}

	public FinalizarCorridaJson getResponse() {
		return response;
	}
}
