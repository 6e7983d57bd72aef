/*
 * Holds one parsed response of scheduled entries, laid out the same way as the pending-list holder
 * but with per-entry date, time and lead-time strings. A CorridasProgramadas payload carries the
 * programadas array of CorridaProgramadaJson entries, two plain strings, and a list-level payment
 * type and discount. All nested types are inner classes, so each one needs an enclosing
 * CorridasProgramadasObj. clone() copies the payload, the payload copies its array without cloning
 * the entries, and each entry clone copies its Empresa.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class CorridasProgramadasObj extends DefaultObj implements Cloneable {

	private static final long serialVersionUID = 6783672263650798795L;
	
	/**
	 * Transient, so Java serialization skips it; only its getter reads it here.
	 */
	private transient String user_id;
	
	private transient String taxista_id;
		
	private CorridasProgramadas response;
	

	public String getUser_id() {
		return this.user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTaxista_id() {
		return this.taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}
		
	/**
	 * Swaps in clones of the error containers and the payload so that the copy does not keep the
	 * original references; null values are passed through as null.
	 */
	public CorridasProgramadasObj clone() throws CloneNotSupportedException {
		CorridasProgramadasObj clone = (CorridasProgramadasObj) super.clone();
		clone.setErros(this.getErros() != null ? this.getErros().clone() : null);
		clone.setSuccess(this.isSuccess());
		clone.setValidationErrors(this.getValidationErrors() != null ? this.getValidationErrors().clone() : null);
		clone.setResponse(getResponse() != null ? getResponse().clone() : null);
		return clone;
	}
	
	public CorridasProgramadas getResponse() {
		return response;
	}

	public void setResponse(CorridasProgramadas response) {
		this.response = response;
	}
	
	/**
	 * Inner class: each instance keeps a hidden reference to its enclosing CorridasProgramadasObj
	 * and must be built as outer.new CorridaProgramadaJson().
	 */
	public class CorridaProgramadaJson implements Serializable, Cloneable {

		private static final long serialVersionUID = 2455830792047540252L;

		private String id;
		
		/**
		 * Nullable Boolean, unlike the primitive flags that follow, which read false when unset.
		 */
		private Boolean cliente_especificou_taxista;
		
		private String endereco_partida;
		
		private String bairro_partida;
		
		private String complemento_partida;
		
		private boolean aceita_cartao_credito;
		
		private boolean aceita_cartao_debito;
		
		private boolean pedido_via_ticket;

		private boolean pedido_via_voucher;

		private String observacao;
		
		private String referencia_partida;
		
		private String aviso_taxista;

		private String lat_partida;
		
		private String lng_partida;

		/**
		 * May be null; getNomeEmpresa() and clone() both allow for that.
		 */
		private Empresa empresa;
		
		/**
		 * Date, time and lead time are kept as raw strings; nothing here parses or checks their
		 * format.
		 */
		private String data;
		
		private String hora;
		
		private String antecedencia;
		
		private Boolean solicitacao_via_app;
		
		private String tipo_pagamento;
		
		private Integer perc_desconto;

		private String nome_cidade_partida;
		
		private String apelido_endereco_partida;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public Boolean getCliente_especificou_taxista() {
			return cliente_especificou_taxista;
		}

		public void setCliente_especificou_taxista(
				Boolean cliente_especificou_taxista) {
			this.cliente_especificou_taxista = cliente_especificou_taxista;
		}

		public String getEndereco_partida() {
			return endereco_partida;
		}

		public void setEndereco_partida(String endereco_partida) {
			this.endereco_partida = endereco_partida;
		}

		public String getComplemento_partida() {
			return complemento_partida;
		}

		public void setComplemento_partida(String complemento_partida) {
			this.complemento_partida = complemento_partida;
		}		

		public String getBairro_partida() {
			return bairro_partida;
		}

		public void setBairro_partida(String bairro_partida) {
			this.bairro_partida = bairro_partida;
		}

		/**
		 * Clears only the neighbourhood, street and complement text; every other field is left as
		 * it was.
		 */
		public void clear() {
			setBairro_partida(null);
			setEndereco_partida(null);
			setComplemento_partida(null);
		}

		public boolean isAceita_cartao_credito() {
			return aceita_cartao_credito;
		}

		public void setAceita_cartao_credito(boolean aceita_cartao_credito) {
			this.aceita_cartao_credito = aceita_cartao_credito;
		}

		public boolean isPedido_via_ticket() {
			return pedido_via_ticket;
		}

		public void setPedido_via_ticket(boolean pedido_via_ticket) {
			this.pedido_via_ticket = pedido_via_ticket;
		}

		public boolean isPedido_via_voucher() {
			return pedido_via_voucher;
		}

		public void setPedido_via_voucher(boolean pedido_via_voucher) {
			this.pedido_via_voucher = pedido_via_voucher;
		}

		public boolean isAceita_cartao_debito() {
			return aceita_cartao_debito;
		}

		public void setAceita_cartao_debito(boolean aceita_cartao_debito) {
			this.aceita_cartao_debito = aceita_cartao_debito;
		}

		public String getObservacao() {
			return observacao;
		}

		public void setObservacao(String observacao) {
			this.observacao = observacao;
		}

		/**
		 * Gives null without an Empresa, else that Empresa's nome, which may also be null. This
		 * value feeds getAviso_taxista().
		 */
		public String getNomeEmpresa() {
			return this.empresa != null ? this.empresa.getNome() : null;
		}

		public Empresa getEmpresa() {
			return empresa;
		}

		public void setEmpresa(Empresa empresa) {
			this.empresa = empresa;
		}

		/**
		 * Object.clone() has already copied all fields, including lat_partida, lng_partida,
		 * tipo_pagamento, perc_desconto and the enclosing reference. The setters rewrite the same
		 * values. Only empresa is replaced with a fresh Empresa copy, so the copy's company can
		 * change without touching the original's.
		 */
		public CorridaProgramadaJson clone() throws CloneNotSupportedException {
			CorridaProgramadaJson clone = (CorridaProgramadaJson) super.clone();
			clone.setAceita_cartao_credito(aceita_cartao_credito);
			clone.setAceita_cartao_debito(aceita_cartao_debito);
			clone.setBairro_partida(bairro_partida);
			clone.setCliente_especificou_taxista(cliente_especificou_taxista);
			clone.setComplemento_partida(complemento_partida);
			clone.setEmpresa(empresa != null ? empresa.clone() : null);
			clone.setEndereco_partida(endereco_partida);
			clone.setId(id);
			clone.setObservacao(observacao);
			clone.setPedido_via_ticket(pedido_via_ticket);
			clone.setPedido_via_voucher(pedido_via_voucher);
			clone.setReferencia_partida(referencia_partida);
			// Takes the raw field, not the filtered getter, so the clone stores the original text.
			clone.setAviso_taxista(aviso_taxista);
			clone.setData(data);
			clone.setHora(hora);
			clone.setAntecedencia(antecedencia);
			return clone;
		}

		public String getReferencia_partida() {
			return referencia_partida;
		}

		public void setReferencia_partida(String referencia_partida) {
			this.referencia_partida = referencia_partida;
		}

		/**
		 * The result comes from Util.removePagamentoDeAlerta applied to the raw text, this entry's
		 * own tipo_pagamento and the company name, not from the list-level tipo_pagamento in
		 * CorridasProgramadas. The returned text can differ from what was set.
		 */
		public String getAviso_taxista() {
			return Util.removePagamentoDeAlerta(aviso_taxista, getTipo_pagamento(), getNomeEmpresa());
		}

		public void setAviso_taxista(String aviso_taxista) {
			this.aviso_taxista = aviso_taxista;
		}

		public String getLat_partida() {
			return lat_partida;
		}

		public void setLat_partida(String lat_partida) {
			this.lat_partida = lat_partida;
		}

		public String getLng_partida() {
			return lng_partida;
		}

		public void setLng_partida(String lng_partida) {
			this.lng_partida = lng_partida;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getHora() {
			return hora;
		}

		public void setHora(String hora) {
			this.hora = hora;
		}

		public String getAntecedencia() {
			return antecedencia;
		}

		public void setAntecedencia(String antecedencia) {
			this.antecedencia = antecedencia;
		}

		/**
		 * Returns true only for a stored true; both null and false come back as false, so the
		 * result is never null.
		 */
		public Boolean getSolicitacao_via_app() {
			if (solicitacao_via_app != null && solicitacao_via_app) {
				return true;
			}
			return false;
		}

		public void setSolicitacao_via_app(Boolean solicitacao_via_app) {
			this.solicitacao_via_app = solicitacao_via_app;
		}

		public String getTipo_pagamento() {
			return tipo_pagamento;
		}

		public void setTipo_pagamento(String tipo_pagamento) {
			this.tipo_pagamento = tipo_pagamento;
		}

		public Integer getPerc_desconto() {
			return perc_desconto;
		}

		public void setPerc_desconto(Integer perc_desconto) {
			this.perc_desconto = perc_desconto;
		}

		public String getNome_cidade_partida() {
			return nome_cidade_partida;
		}

		public void setNome_cidade_partida(String nome_cidade_partida) {
			this.nome_cidade_partida = nome_cidade_partida;
		}

		public String getApelido_endereco_partida() {
			return apelido_endereco_partida;
		}

		public void setApelido_endereco_partida(String apelido_endereco_partida) {
			this.apelido_endereco_partida = apelido_endereco_partida;
		}
	}
	
	/**
	 * Also an inner class tied to an enclosing CorridasProgramadasObj. It is a distinct type from
	 * CorridasPendentesObj.Empresa, and the two are not interchangeable.
	 */
	public class Empresa implements Serializable, Cloneable {

		private static final long serialVersionUID = -5284093866910919208L;
				
		private String id;
		
		private String nome;
		
		private Boolean aceita_ticket;
		
		private Boolean aceita_voucher;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public Boolean getAceita_ticket() {
			return aceita_ticket;
		}

		public void setAceita_ticket(Boolean aceita_ticket) {
			this.aceita_ticket = aceita_ticket;
		}

		public Boolean getAceita_voucher() {
			return aceita_voucher;
		}

		public void setAceita_voucher(Boolean aceita_voucher) {
			this.aceita_voucher = aceita_voucher;
		}

		/**
		 * Its fields are immutable values already copied by Object.clone(), so the copy shares
		 * nothing mutable with the original.
		 */
		public Empresa clone() throws CloneNotSupportedException {
			Empresa clone = (Empresa) super.clone();
			clone.setAceita_ticket(aceita_ticket);
			clone.setAceita_voucher(aceita_voucher);
			clone.setId(id);
			clone.setNome(nome);
			return clone;
		}

	}
	
	/**
	 * Payload container: the scheduled-entry array, two plain strings and a list-level payment
	 * type and discount.
	 */
	public class CorridasProgramadas implements Serializable, Cloneable {		

		private static final long serialVersionUID = 8267807457672447995L;

		private CorridaProgramadaJson[] programadas;
		
		private String disponiveis;
		
		private String pendentes;
		
		/**
		 * Kept apart from each entry's own tipo_pagamento; no code in this file reads one from the
		 * other.
		 */
		private String tipo_pagamento;
		
		private Integer perc_desconto;

		/**
		 * The array copy is new, but its slots point at the same CorridaProgramadaJson objects, so
		 * edits to an entry show in both lists. tipo_pagamento and perc_desconto are not named
		 * here, yet Object.clone() still copies them.
		 */
		public CorridasProgramadas clone()
				throws CloneNotSupportedException {
			CorridasProgramadas clone = (CorridasProgramadas) super.clone();
			clone.setProgramadas(programadas != null ? programadas.clone()
					: null);
			clone.setDisponiveis(disponiveis);
			clone.setPendentes(pendentes);
			return clone;
		}

		public CorridaProgramadaJson[] getProgramadas() {
			return programadas;
		}

		public void setProgramadas(CorridaProgramadaJson[] programadas) {
			this.programadas = programadas;
		}

		public String getDisponiveis() {
			return disponiveis;
		}

		public void setDisponiveis(String disponiveis) {
			this.disponiveis = disponiveis;
		}

		public String getPendentes() {
			return pendentes;
		}

		public void setPendentes(String pendentes) {
			this.pendentes = pendentes;
		}

		public String getTipo_pagamento() {
			return tipo_pagamento;
		}

		public void setTipo_pagamento(String tipo_pagamento) {
			this.tipo_pagamento = tipo_pagamento;
		}

		public Integer getPerc_desconto() {
			return perc_desconto;
		}

		public void setPerc_desconto(Integer perc_desconto) {
			this.perc_desconto = perc_desconto;
		}
	}

}
