/*
 * Holds the login request for a driver and the profile the server returns for it. User id, login,
 * password, IMEI and version are transient inputs, left out of Java serialization. The response is
 * the only field of this class that is serialized. The response nests the driver's id and status,
 * request and payment filter arrays, maximum discount, vehicle data, and an optional block of
 * unread-message pointers.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.FiltroTaxistaObj;

public class AutenticarTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = -2682483284227499834L;
	/**
	 * Each transient field here is request input only, so a serialized copy of this object keeps
	 * the response and loses these.
	 */
	private transient String user_id;
	private transient String login;
	private transient String senha;
	private transient String imei;
	private AutenticarTaxistaJson response;
	private transient String versao;

	public AutenticarTaxistaJson getResponse() {
		return response;
	}

	public void setResponse(AutenticarTaxistaJson response) {
		this.response = response;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String version) {
		this.versao = version;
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

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Non-static inner class, so every instance needs an enclosing AutenticarTaxistaObj.
	 */
	public class AutenticarTaxistaJson {

		private String id;
		private String status_taxista;
		/**
		 * The two filter arrays are kept as given. Either may be null when the reply omits them.
		 */
		private FiltroTaxistaObj[] filtros_solicitacao;
		private FiltroTaxistaObj[] filtros_pagamento;
		/**
		 * Boxed, so a missing value stays null rather than 0.
		 */
		private Integer desconto_maximo;
		private String placa;
		private String ano_modelo;
		private String modelo;
		private String bandeira_id;
		/**
		 * Reached through getDadosMensagem/setDadosMensagem, whose names differ from the field
		 * name.
		 */
		private DadosMensagem dados_mensagem;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getStatus_taxista() {
			return status_taxista;
		}

		public void setStatus_taxista(String estadoTaxi) {
			this.status_taxista = estadoTaxi;
		}

		public String getBandeira_id() {
			return bandeira_id;
		}

		public void setBandeira_id(String bandeira_id) {
			this.bandeira_id = bandeira_id;
		}

		public FiltroTaxistaObj[] getFiltros_pagamento() {
			return filtros_pagamento;
		}

		public void setFiltros_pagamento(FiltroTaxistaObj[] filtrosTaxista) {
			this.filtros_pagamento = filtrosTaxista;
		}

		public FiltroTaxistaObj[] getFiltros_solicitacao() {
			return filtros_solicitacao;
		}

		public void setFiltros_solicitacao(FiltroTaxistaObj[] filtrosSolicitacao) {
			this.filtros_solicitacao = filtrosSolicitacao;
		}

		public Integer getDesconto_maximo() {
			return desconto_maximo;
		}

		public void setDesconto_maximo(Integer desconto_maximo) {
			this.desconto_maximo = desconto_maximo;
		}

		public String getPlaca() {
			return placa;
		}

		public void setPlaca(String placa) {
			this.placa = placa;
		}

		public String getAno_modelo() {
			return ano_modelo;
		}

		public void setAno_modelo(String ano_modelo) {
			this.ano_modelo = ano_modelo;
		}

		public String getModelo() {
			return modelo;
		}

		public void setModelo(String modelo) {
			this.modelo = modelo;
		}

		public DadosMensagem getDadosMensagem() {
			return dados_mensagem;
		}

		public void setDadosMensagem(DadosMensagem dadosMensagem) {
			this.dados_mensagem = dadosMensagem;
		}
	}

	/**
	 * Unread-message pointers are all strings. The sequence numbers are not parsed or compared
	 * here.
	 */
	public class DadosMensagem {

		private String conversa_nao_lida_id;
		private String mensagem_nao_lida_id;
		private String ultimo_sequencial;
		private String ultimo_sequencial_lido;

		public String getConversa_nao_lida_id() {
			return conversa_nao_lida_id;
		}

		public void setConversa_nao_lida_id(String conversa_nao_lida_id) {
			this.conversa_nao_lida_id = conversa_nao_lida_id;
		}

		public String getUltimo_sequencial_lido() {
			return ultimo_sequencial_lido;
		}

		public void setUltimo_sequencial_lido(String ultimo_sequencial_lido) {
			this.ultimo_sequencial_lido = ultimo_sequencial_lido;
		}

		public String getUltimo_sequencial() {
			return ultimo_sequencial;
		}

		public void setUltimo_sequencial(String ultimo_sequencial) {
			this.ultimo_sequencial = ultimo_sequencial;
		}

		public String getMensagem_nao_lida_id() {
			return mensagem_nao_lida_id;
		}

		public void setMensagem_nao_lida_id(String mensagem_nao_lida_id) {
			this.mensagem_nao_lida_id = mensagem_nao_lida_id;
		}
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
