/*
 * Wraps the server's configuration reply for a driver and turns its raw flags into typed answers.
 * Most settings sit in ConfiguracaoJson as strings or ints. The outer getters convert them: string
 * flags are true only for "1", and int flags are true only for 1. Every such getter and
 * setExibe_taxistas_online reads or writes through response, so setResponse must come first. Block
 * areas live in ConfiguracaoJson as AreaTaxista entries, each with an id, a name and a 2-D vertex
 * array.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ConfiguracaoObj extends DefaultObj {

	private static final long serialVersionUID = 5682627356343766000L;

	private String taxista_id;
	private ConfiguracaoJson response;

	/**
	 * Writes the same field as setTaxista_id under a second name.
	 */
	public void setTaxistaId(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public ConfiguracaoJson getResponse() {
		return response;
	}

	public void setResponse(ConfiguracaoJson response) {
		this.response = response;
	}

	/**
	 * Delegates straight to response and throws NullPointerException if no response has been set.
	 * The getters below follow the same rule.
	 */
	public String getTempoEspera() {
		return response.getTempo_espera();
	}

	public String getTempoInatividade() {
		return response.getTempo_inatividade_taxista_alerta();
	}

	/**
	 * "1".equalsIgnoreCase(null) is false, so a missing flag reads as false rather than throwing.
	 * Any value other than "1", such as "true" or "0", is also false.
	 */
	public Boolean getPermiteCadastroTaxista() {
		return "1".equalsIgnoreCase(response.getPermite_cadastro_pelo_app());
	}

	public Boolean getPermiteAlterarCadastroTaxista() {
		return "1".equalsIgnoreCase(response.getPermite_alterar_cadastro_pelo_app());
	}

	/**
	 * The int field defaults to 0, so a reply without this key reads as false.
	 */
	public boolean getExibe_taxistas_online() {
		return response.getExibe_taxistas_online() == 1;
	}

	/**
	 * Maps true to 1 and false to 0 inside response. The getter above reads that value back.
	 */
	public void setExibe_taxistas_online(boolean exibe_taxistas_online) {
		if (exibe_taxistas_online)
			response.setExibe_taxistas_online(1);
		else
			response.setExibe_taxistas_online(0);
	}

	/**
	 * Uses equals rather than equalsIgnoreCase. For the digit "1" there is no difference, and null
	 * still gives false.
	 */
	public Boolean getConfirmarMudancaStatusTaxi() {
		return "1".equals(response.getConfirmar_mudanca_status_taxi_app_taxista());
	}

	public Boolean getExibeCorridasProgramadas() {
		return "1".equals(response.getExibir_programadas());
	}

	public Boolean getExibeMapa() {
		return "1".equals(response.getExibir_mapa_app_taxista());
	}

	public Boolean getTaxista_envia_mensagem_geral() {
		return "1".equals(response.getTaxista_envia_mensagem_geral());
	}

	/**
	 * Int flag: only exactly 1 counts as enabled, so 2 or -1 give false.
	 */
	public boolean getVerificarRoot() {
		return this.response.getVerificar_root() == 1;
	}
	
	public boolean getHabilitaMacaneta() {
		return this.response.getHabilita_macaneta() == 1;
	}

	public String getSiglaPais() {
		return response.getSigla_pais();
	}

	public String getSiglaMoeda() {
		return response.getSigla_moeda();
	}

	/**
	 * Returns the stored array itself, so changes made by the caller affect this configuration.
	 * getListaDesconto does the same.
	 */
	public String[] getMascara_placa() {
		return response.getMascara_placa();
	}

	public Integer[] getListaDesconto() {
		return response.getDescontos_app();
	}

	/**
	 * The three flags below use the same "1" rule, with a primitive boolean result.
	 */
	public boolean getPermite_alterar_filtros() {
		return "1".equals(response.getPermite_alterar_filtros());
	}

	public boolean getPermite_escolher_desconto_maximo() {
		return "1".equals(response.getPermite_escolher_desconto_maximo());
	}

	public boolean getExibe_botao_panico() {
		return "1".equals(response.getExibe_botao_panico());
	}

	/**
	 * Raw field set of the reply. Field names match the reply's keys, and setters such as
	 * setUrlSobre and setTipoBandeira use other spellings.
	 */
	public class ConfiguracaoJson {

		/**
		 * Integer elements may be null, and callers that unbox them must check first.
		 */
		private Integer[] descontos_app;
		private String tempo_espera;
		private int habilita_macaneta;
		private int verificar_root;
		private String nome_cidade;
		private String taxista_envia_mensagem_geral;
		private String tipo_bandeira;
		private String permite_cadastro_pelo_app;
		private String tempo_inatividade_taxista_alerta;
		private int exibe_taxistas_online;
		private String url_sobre;
		private String exibir_mapa_app_taxista;
		private String exibir_programadas;
		private String confirmar_mudanca_status_taxi_app_taxista;
		private String sigla_pais;
		private String sigla_moeda;
		/**
		 * No outer getter exposes these payment types or areas_bloqueio, so they are read through
		 * getResponse().
		 */
		private TipoPagamentoObj[] tipo_pagamento;
		private String[] mascara_placa;
		private String permite_alterar_cadastro_pelo_app;
		private String permite_alterar_filtros;
		private String permite_escolher_desconto_maximo;
		private String exibe_botao_panico;
		private AreaTaxista[] areas_bloqueio;

		public int getExibe_taxistas_online() {
			return exibe_taxistas_online;
		}

		public void setExibe_taxistas_online(int exibe_taxistas_online) {
			this.exibe_taxistas_online = exibe_taxistas_online;
		}

		public String getTempo_espera() {
			return tempo_espera;
		}

		public void setTempo_espera(String tempo_espera) {
			this.tempo_espera = tempo_espera;
		}

		public String getTempo_inatividade_taxista_alerta() {
			return tempo_inatividade_taxista_alerta;
		}

		public void setTempo_inatividade_taxista_alerta(String tempo_inatividade_taxista_alerta) {
			this.tempo_inatividade_taxista_alerta = tempo_inatividade_taxista_alerta;
		}

		public String getPermite_cadastro_pelo_app() {
			return permite_cadastro_pelo_app;
		}

		public void setPermite_cadastro_pelo_app(String permite_cadastro_pelo_app) {
			this.permite_cadastro_pelo_app = permite_cadastro_pelo_app;
		}

		public String getTaxista_envia_mensagem_geral() {
			return taxista_envia_mensagem_geral;
		}

		public void setTaxista_envia_mensagem_geral(String taxista_envia_mensagem_geral) {
			this.taxista_envia_mensagem_geral = taxista_envia_mensagem_geral;
		}

		public String getExibir_programadas() {
			return exibir_programadas;
		}

		public void setExibir_programadas(String exibir_programadas) {
			this.exibir_programadas = exibir_programadas;
		}

		public String getTipoBandeira() {
			return tipo_bandeira;
		}

		public void setTipoBandeira(String tipo_bandeira) {
			this.tipo_bandeira = tipo_bandeira;
		}

		public String getExibir_mapa_app_taxista() {
			return exibir_mapa_app_taxista;
		}

		public void setExibir_mapa_app_taxista(String exibir_mapa_app_taxista) {
			this.exibir_mapa_app_taxista = exibir_mapa_app_taxista;
		}

		public String getConfirmar_mudanca_status_taxi_app_taxista() {
			return confirmar_mudanca_status_taxi_app_taxista;
		}

		public void setConfirmar_mudanca_status_taxi_app_taxista(String confirmar_mudanca_status_taxi_app_taxista) {
			this.confirmar_mudanca_status_taxi_app_taxista = confirmar_mudanca_status_taxi_app_taxista;
		}

		public String getSigla_pais() {
			return sigla_pais;
		}

		public void setSigla_pais(String sigla_pais) {
			this.sigla_pais = sigla_pais;
		}

		public String getSigla_moeda() {
			return sigla_moeda;
		}

		public void setSigla_moeda(String sigla_moeda) {
			this.sigla_moeda = sigla_moeda;
		}

		public TipoPagamentoObj[] getTipo_pagamento() {
			return tipo_pagamento;
		}

		public void setTipo_pagamento(TipoPagamentoObj[] tipo_pagamento) {
			this.tipo_pagamento = tipo_pagamento;
		}

		public String getNome_cidade() {
			return nome_cidade;
		}

		public void setNome_cidade(String nome_cidade) {
			this.nome_cidade = nome_cidade;
		}

		public String getUrlSobre() {
			return url_sobre;
		}

		public void setUrlSobre(String urlSobre) {
			this.url_sobre = urlSobre;
		}

		public int getVerificar_root() {
			return verificar_root;
		}

		public void setVerificar_root(int verificar_root) {
			this.verificar_root = verificar_root;
		}
		
		public int getHabilita_macaneta() {
			return habilita_macaneta;
		}
		
		public void setHabilita_macaneta(int habilita_macaneta) {
			this.habilita_macaneta = habilita_macaneta;
		}

		public Integer[] getDescontos_app() {
			return descontos_app;
		}

		public void setDescontos_app(Integer[] descontos_app) {
			this.descontos_app = descontos_app;
		}

		public String getPermite_alterar_filtros() {
			return permite_alterar_filtros;
		}

		public void setPermite_alterar_filtros(String permite_alterar_filtros) {
			this.permite_alterar_filtros = permite_alterar_filtros;
		}

		public String getPermite_escolher_desconto_maximo() {
			return permite_escolher_desconto_maximo;
		}

		public void setPermite_escolher_desconto_maximo(String permite_escolher_desconto_maximo) {
			this.permite_escolher_desconto_maximo = permite_escolher_desconto_maximo;
		}

		public String getPermite_alterar_cadastro_pelo_app() {
			return permite_alterar_cadastro_pelo_app;
		}

		public void setPermite_alterar_cadastro_pelo_app(String permite_alterar_cadastro_pelo_app) {
			this.permite_alterar_cadastro_pelo_app = permite_alterar_cadastro_pelo_app;
		}

		public String[] getMascara_placa() {
			return mascara_placa;
		}

		public void setMascara_placa(String[] mascara_placa) {
			this.mascara_placa = mascara_placa;
		}

		public String getExibe_botao_panico() {
			return exibe_botao_panico;
		}

		public void setExibe_botao_panico(String exibe_botao_panico) {
			this.exibe_botao_panico = exibe_botao_panico;
		}

		public AreaTaxista[] getAreas_bloqueio() {
			return areas_bloqueio;
		}

		public void setAreas_bloqueio(AreaTaxista[] areas_bloqueio) {
			this.areas_bloqueio = areas_bloqueio;
		}

	}

	/**
	 * Non-static inner class, so each area needs an enclosing ConfiguracaoObj.
	 */
	public class AreaTaxista {

		private String area_id;
		private String nome;
		/**
		 * Ragged 2-D array. Row count and row length are not checked anywhere here.
		 */
		private double[][] vertices;

		public String getArea_id() {
			return area_id;
		}

		public void setArea_id(String area_id) {
			this.area_id = area_id;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public double[][] getVertices() {
			return vertices;
		}

		public void setVertices(double[][] vertices) {
			this.vertices = vertices;
		}
	}
}
