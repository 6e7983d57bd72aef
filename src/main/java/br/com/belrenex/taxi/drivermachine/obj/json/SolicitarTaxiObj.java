/*
 * Carries a taxi request. The enclosing object pairs the outgoing request data, a user id plus a
 * SolicitacaoObj holding passenger, pickup address, coordinates and service preferences, with the
 * server reply held in a SolicitarTaxiJson. Only the reply field is non-transient, so Java
 * serialization of the enclosing object keeps the reply and drops the request data. The reply and
 * its StatusSolicitacaoObj write their id and status into Crashlytics custom keys. Each key is
 * cleared when an instance is constructed and set through the setter, so the crash-report keys
 * follow the most recently built or updated reply.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;

public class SolicitarTaxiObj extends DefaultObj {

	private static final long serialVersionUID = -6824062642179209837L;
	
	/**
	 * The only field not marked transient; it stays null until setResponse is called.
	 */
	private SolicitarTaxiJson response;
	/**
	 * Transient, so Java serialization skips it and a deserialized copy holds null here.
	 */
	private transient String user_id;
	/**
	 * Created eagerly so callers can fill it through getSolicitacao without a null check. Because
	 * it is transient, an object restored by Java deserialization holds null here: the field is
	 * not written, and the field initializer does not run again.
	 */
	private transient SolicitacaoObj solicitacao = new SolicitacaoObj();
	
	public SolicitarTaxiJson getResponse() {
		return response;
	}
	public void setResponse(SolicitarTaxiJson response) {
		this.response = response;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(final String user_id) {
		this.user_id = user_id;
	}
	public SolicitacaoObj getSolicitacao() {
		return solicitacao;
	}
	/**
	 * Replaces the eager instance; passing null makes getSolicitacao return null afterwards.
	 */
	public void setSolicitacao(final SolicitacaoObj solicitacao) {
		this.solicitacao = solicitacao;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing SolicitarTaxiObj and can
	 * only be created through one, as the field initializer above does.
	 */
	public class SolicitacaoObj{
		
		//DADOS DO PASSAGEIRO
		private String cliente_id;
		/**
		 * Passenger count and city id are boxed, so an unset value stays null rather than reading
		 * as 0.
		 */
		private String nome_passageiro;
		private String telefone_passageiro;
		private Integer passageiros;
		
		private String endereco_partida;
		private String complemento_partida;
		private String bairro_partida;
		private Integer cidade_partida_id;
		private String cep_partida;
		private String apelido_endereco_partida;
		
		/**
		 * Boxed coordinates stay null until set, which keeps a missing pickup point apart from a
		 * point at 0,0.
		 */
		private Double lat_partida;
		private Double lng_partida;
		private String taxista_id;
		private String observacao;
		
		//PREFERENCIAS
		private boolean motorista_mulher;
		/**
		 * These flags, like motorista_mulher above, are primitives that default to false, so a
		 * preference never set reads the same as an explicit no.
		 */
		private boolean aceita_cartao_credito;
		private boolean aceita_cartao_debito;
		private boolean aceita_animais;
		private boolean aceita_encomendas;
		private boolean adaptado_cadeirante;
		private String idioma_id;
		
		//GETTERS AND SETTERS
		public String getCliente_id() {
			return cliente_id;
		}
		public void setCliente_id(final String cliente_id) {
			this.cliente_id = cliente_id;
		}
		public String getNome_passageiro() {
			return nome_passageiro;
		}
		public void setNome_passageiro(final String nome_passageiro) {
			this.nome_passageiro = nome_passageiro;
		}
		public String getTelefone_passageiro() {
			return telefone_passageiro;
		}
		public void setTelefone_passageiro(final String telefone_passageiro) {
			this.telefone_passageiro = telefone_passageiro;
		}
		public Integer getPassageiros() {
			return passageiros;
		}
		public void setPassageiros(final Integer passageiros) {
			this.passageiros = passageiros;
		}
		public boolean isMotorista_mulher() {
			return motorista_mulher;
		}
		public void setMotorista_mulher(final boolean motorista_mulher) {
			this.motorista_mulher = motorista_mulher;
		}
		public boolean isAceita_cartao_credito() {
			return aceita_cartao_credito;
		}
		public void setAceita_cartao_credito(final boolean aceita_cartao_credito) {
			this.aceita_cartao_credito = aceita_cartao_credito;
		}
		public boolean isAceita_cartao_debito() {
			return aceita_cartao_debito;
		}
		public void setAceita_cartao_debito(final boolean aceita_cartao_debito) {
			this.aceita_cartao_debito = aceita_cartao_debito;
		}
		public boolean isAceita_animais() {
			return aceita_animais;
		}
		public void setAceita_animais(final boolean aceita_animais) {
			this.aceita_animais = aceita_animais;
		}
		public boolean isAceita_encomendas() {
			return aceita_encomendas;
		}
		public void setAceita_encomendas(final boolean aceita_encomendas) {
			this.aceita_encomendas = aceita_encomendas;
		}
		public boolean isAdaptado_cadeirante() {
			return adaptado_cadeirante;
		}
		public void setAdaptado_cadeirante(final boolean adaptado_cadeirante) {
			this.adaptado_cadeirante = adaptado_cadeirante;
		}
		public String getIdioma_id() {
			return idioma_id;
		}
		public void setIdioma_id(final String idioma_id) {
			this.idioma_id = idioma_id;
		}
		public String getObservacao() {
			return observacao;
		}
		public void setObservacao(final String observacao) {
			this.observacao = observacao;
		}
		public String getEndereco_partida() {
			return endereco_partida;
		}
		public void setEndereco_partida(final String endereco_partida) {
			this.endereco_partida = endereco_partida;
		}
		public String getComplemento_partida() {
			return complemento_partida;
		}
		public void setComplemento_partida(final String complemento_partida) {
			this.complemento_partida = complemento_partida;
		}
		public String getBairro_partida() {
			return bairro_partida;
		}
		public void setBairro_partida(final String bairro_partida) {
			this.bairro_partida = bairro_partida;
		}
		public Integer getCidade_partida_id() {
			return cidade_partida_id;
		}
		public void setCidade_partida_id(final Integer cidade_partida_id) {
			this.cidade_partida_id = cidade_partida_id;
		}
		public String getCep_partida() {
			return cep_partida;
		}
		public void setCep_partida(final String cep_partida) {
			this.cep_partida = cep_partida;
		}
		public Double getLat_partida() {
			return lat_partida;
		}
		public void setLat_partida(final Double lat_partida) {
			this.lat_partida = lat_partida;
		}
		public Double getLng_partida() {
			return lng_partida;
		}
		public void setLng_partida(final Double lng_partida) {
			this.lng_partida = lng_partida;
		}
		public String getTaxista_id() {
			return taxista_id;
		}
		public void setTaxista_id(final String taxista_id) {
			this.taxista_id = taxista_id;
		}
		public String getApelido_endereco_partida() {
			return apelido_endereco_partida;
		}
		public void setApelido_endereco_partida(
				final String apelido_endereco_partida) {
			this.apelido_endereco_partida = apelido_endereco_partida;
		}
		
	}
	
	/**
	 * Reply to the request, also a non-static inner class bound to an enclosing SolicitarTaxiObj.
	 */
	public class SolicitarTaxiJson{
		
		private String id;
		private StatusSolicitacaoObj statusSolicitacao;
		
		/**
		 * Clears the solicitacao_id crash key on every construction, so a fresh reply never leaves
		 * an earlier request's id in crash reports; the key is filled again only when setId runs.
		 */
		public SolicitarTaxiJson() {
			Crashlytics.setString("solicitacao_id", "");
		}
		
		public String getId() {
			return id;
		}
		
		/**
		 * Updates the crash key before storing the id. Crashlytics keys are app-wide, so the reply
		 * whose setId ran last decides the reported value.
		 */
		public void setId(final String id) {
			Crashlytics.setString("solicitacao_id", id);
			this.id = id;
		}
		
		public StatusSolicitacaoObj getStatusSolicitacao() {
			return statusSolicitacao;
		}
		
		public void setStatus_solicitacao(
				final StatusSolicitacaoObj statusSolicitacao) {
			this.statusSolicitacao = statusSolicitacao;
		}
		
	}
	
	/**
	 * Status descriptor for a request, with a code, localized names and client messages, and two
	 * flags.
	 */
	public class StatusSolicitacaoObj {
		
		private String status;
		private String nome;
		private String nome_en;
		private String nome_es;
		private String mensagem_cliente;
		private String mensagem_cliente_en;
		private String mensagem_cliente_es;
		/**
		 * Primitive flags, so they read false whenever they are not set.
		 */
		private boolean requer_valor;
		private boolean requer_obs;
		
		/**
		 * Clears the status_solicitacao crash key on construction, like the reply constructor does
		 * for its key; the key gets a value again only through setStatus.
		 */
		public StatusSolicitacaoObj() {
			Crashlytics.setString("status_solicitacao", "");
		}

		public boolean getRequer_valor() {
			return requer_valor;
		}

		public void setRequer_valor(final boolean requer_valor) {
			this.requer_valor = requer_valor;
		}

		public boolean getRequer_obs() {
			return requer_obs;
		}

		public void setRequer_obs(final boolean requer_obs) {
			this.requer_obs = requer_obs;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(final String status) {
			Crashlytics.setString("status_solicitacao", status);
			this.status = status;
		}

		public String getNome() {
			return nome;
		}
		
		public void setNome(final String nome) {
			this.nome = nome;
		}
		
		public String getMensagem_cliente() {
			return mensagem_cliente;
		}
		
		public void setMensagem_cliente(final String mensagem_cliente) {
			this.mensagem_cliente = mensagem_cliente;
		}

		public String getNome_es() {
			return nome_es;
		}

		public void setNome_es(String nome_es) {
			this.nome_es = nome_es;
		}

		public String getNome_en() {
			return nome_en;
		}

		public void setNome_en(String nome_en) {
			this.nome_en = nome_en;
		}
		
		/**
		 * Passes the unsuffixed, _en and _es names, in that order, to Util.getMessageFromIdioma,
		 * which picks the text to show; the stored fields are not changed.
		 */
		public String getNomeCorreto(){
			return Util.getMessageFromIdioma(nome, nome_en, nome_es);
		}
		
		public String getMensagem_cliente_es() {
			return mensagem_cliente_es;
		}

		public void setMensagem_cliente_es(String mensagem_cliente_es) {
			this.mensagem_cliente_es = mensagem_cliente_es;
		}

		public String getMensagem_cliente_en() {
			return mensagem_cliente_en;
		}

		public void setMensagem_cliente_en(String mensagem_cliente_en) {
			this.mensagem_cliente_en = mensagem_cliente_en;
		}
		
		/**
		 * Applies the same selection as getNomeCorreto to the three client message variants.
		 */
		public String getMensagem_clienteCorreta() {
			return Util.getMessageFromIdioma(mensagem_cliente, mensagem_cliente_en, mensagem_cliente_es);
		}
		
	}
	
	
}
