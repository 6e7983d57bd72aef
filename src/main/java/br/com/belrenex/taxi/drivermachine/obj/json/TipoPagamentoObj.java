/*
 * Read-only holder of a payment type's name, kind and discount. The discount is boxed, so it may
 * be null.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

public class TipoPagamentoObj {

	private String nome;
	private Integer desconto;
	private String tipo;

	public String getNome() {
		return nome;
	}

	public Integer getDesconto() {
		return desconto;
	}

	public String getTipo() {
		return tipo;
	}
}
