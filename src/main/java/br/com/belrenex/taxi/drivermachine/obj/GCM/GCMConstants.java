/*
 * Holds the short keys read from push message payloads, plus the event type codes and request
 * status codes used with them. The keys fall into groups: general message fields, request and
 * driver fields, position and time, run details, and chat message fields. Status codes are not
 * literals; each one is taken from StatusSolicitacaoEnum.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;

public class GCMConstants {
	public static final String GCM_FIELD_ID 					= "id";
	public static final String GCM_FIELD_MESSAGE 				= "message";
	public static final String GCM_FIELD_TICKET_STATUS			= "stk";
	public static final String GCM_FIELD_EXPIRATION_DATE		= "expiration";


	/**
	 * Keys for request-related push payloads.
	 */
	public static final String GCM_FIELD_TIPO_PUSH 				= "pid";
	public static final String GCM_FIELD_TIPO_EVENTO 			= "tp";
	public static final String GCM_FIELD_SOLICITACAO_ID 		= "sid";
	public static final String GCM_FIELD_TAXISTA_ID 			= "tid";
	public static final String GCM_FIELD_DISTANCE_KM			= "dkm";
	public static final String GCM_FIELD_POSICAO_FILA			= "pf";

	/**
	 * Shares the value "dt" with GCM_FIELD_MSG_DATETIME, so both names read the same payload key.
	 */
	public static final String GCM_FIELD_DATETIME 				= "dt";
	public static final String GCM_FIELD_LATITUDE	 			= "lat";
	public static final String GCM_FIELD_LONGITUDE	 			= "lng";
	
	public static final String GCM_FIELD_STATUS_SOLICITACAO 	= "st";
	
	public static final String GCM_FIELD_REGISTRO_CORRIDA		= "re";
	public static final String GCM_FIELD_TIPO_FINALIZACAO		= "tf";
	public static final String GCM_FIELD_PONTO_APOIO			= "pa";

	/**
	 * Event type codes, kept as strings rather than numbers.
	 */
	public static final String GCM_TIPO_EVENTO_SOLICITACAO_MUDANCA_STATUS	= "1";
	public static final String GCM_TIPO_EVENTO_SOLICITACAO_REGISTRO_CORRIDA	= "2";
	public static final String GCM_TIPO_EVENTO_SOLICITACAO_POSICAO_TAXI 	= "3";

	/**
	 * Keys for chat message payloads.
	 */
	public static final String GCM_FIELD_MSG_CONVERSA 		= "cid";
	public static final String GCM_FIELD_MSG_SEQUENCIAL 	= "sq";
	public static final String GCM_FIELD_MSG_TEXTO 			= "tx";
	public static final String GCM_FIELD_MSG_TIPO_USUARIO 	= "tu";
	public static final String GCM_FIELD_MSG_AUTOR 			= "au";
	public static final String GCM_FIELD_MSG_DATETIME 		= "dt"; 
	
	/**
	 * Filled from the enum's data values when the class loads, so any change to
	 * StatusSolicitacaoEnum changes these too.
	 */
	public static final String GCM_STATUS_SOLICITACAO_PENDENTE  		= StatusSolicitacaoEnum.PENDENTE.getData();
	public static final String GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE	= StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData();
	public static final String GCM_STATUS_SOLICITACAO_ACEITO			= StatusSolicitacaoEnum.ACEITO.getData();
	public static final String GCM_STATUS_SOLICITACAO_EM_ANDAMENTO		= StatusSolicitacaoEnum.EM_ANDAMENTO.getData();
	public static final String GCM_STATUS_SOLICITACAO_FINALIZADO		= StatusSolicitacaoEnum.FINALIZADO.getData();
	public static final String GCM_STATUS_SOLICITACAO_NAO_ATENDIDO		= StatusSolicitacaoEnum.NAO_ATENDIDO.getData();
	public static final String GCM_STATUS_SOLICITACAO_CANCELADO			= StatusSolicitacaoEnum.CANCELADO.getData();
}
