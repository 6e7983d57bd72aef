/*
 * Pairs the transient request ids taxista_id and user_id with a reply of statistics: an array of
 * per-payment-type values, minutos_trabalhados, media_avaliacoes, totalQtdCorridas and
 * totalValorCorridas. The reply fields have getters only.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class EstatisticasObj extends DefaultObj {

	private static final long serialVersionUID = 4419077219445168638L;
	private transient String taxista_id;
	private transient String user_id;
	private EstatisticasJson response;

	public class EstatisticasJson {
		private ValorPagamentoJson[] valor_corridas;
		/**
		 * Boxed Double, so it can be null, while the three fields after it are primitives that
		 * read 0 when never filled.
		 */
		private Double minutos_trabalhados;
		private double media_avaliacoes;
		private int totalQtdCorridas;
		private double totalValorCorridas;

		public ValorPagamentoJson[] getValor_corridas() {
			return valor_corridas;
		}

		public Double getMinutos_trabalhados() {
			return minutos_trabalhados;
		}

		public double getMedia_avaliacoes() {
			return media_avaliacoes;
		}

		public int getTotalQtdCorridas() {
			return totalQtdCorridas;
		}

		public double getTotalValorCorridas() {
			return totalValorCorridas;
		}
	}

	public class ValorPagamentoJson {
		private String tipo_pagamento;
		/**
		 * The per-type totals arrive as strings, unlike totalValorCorridas, which is a double.
		 */
		private String valor_corridas;

		public String getTipo_pagamento() {
			return tipo_pagamento;
		}

		public String getValor_corridas() {
			return valor_corridas;
		}
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public EstatisticasJson getResponse() {
		return response;
	}
}
