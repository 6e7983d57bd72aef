/*
 * Models one message thread, built either from a push payload or from a conversation record. Its
 * type letter decides whether it is a group, private or request thread. The closed flag is
 * null-safe, and the linked request id is set only through its setter.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.GCM.PushPayloadObj;

import java.io.Serializable;

public class Conversa implements Serializable{

	private static final long serialVersionUID = -417960079108273424L;

	/**
	 * Public and mutable, so any holder can change these directly.
	 */
	public String id;
	public String tipo;
	public String assunto;
	public String nao_lidas;
	public String ultimo_sequencial;
	private Boolean encerrada;
	private String solicitacao_id;
	

	/**
	 * A thread built from a push starts with zero unread and sequence "0" and is open. The id
	 * comes from the payload, and type and subject come from its message object, which is fetched
	 * twice. A null payload throws.
	 */
	public Conversa(PushPayloadObj ppo) {
		id = ppo.getConversaId();
		tipo = ppo.getMensagemWAJson().tu;
		assunto = ppo.getMensagemWAJson().au;
		nao_lidas = "0";
		ultimo_sequencial = "0";
		this.encerrada = false;
	}

	/**
	 * Copies the record as is, including its unread count and last sequence. solicitacao_id is not
	 * set here.
	 */
	public Conversa(ConversaSolicitacaoObj.ConversaSolicitacao conversaSolicitacao) {
		id = conversaSolicitacao.getId();
		tipo = conversaSolicitacao.getTipo();
		assunto = conversaSolicitacao.getAssunto();
		nao_lidas = conversaSolicitacao.getNao_lidas();
		ultimo_sequencial = conversaSolicitacao.getUltimo_sequencial();
		encerrada = conversaSolicitacao.isEncerrada();
	}

	/**
	 * These type checks ignore case, so "g" and "G" both mean group. A null tipo returns false
	 * from all three.
	 */
	public boolean isGrupo() {
		return "G".equalsIgnoreCase(tipo);
	}

	public boolean isPrivativa() {
		return "P".equalsIgnoreCase(tipo);
	}

	public boolean isSolicitacao() {
		return "S".equalsIgnoreCase(tipo);
	}

	/**
	 * A null flag counts as open, so an unset value never throws here.
	 */
	public boolean isEncerrada() {
		return encerrada != null && encerrada;
	}

	public void setEncerrada(Boolean encerrada) {
		this.encerrada = encerrada;
	}

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}
}
