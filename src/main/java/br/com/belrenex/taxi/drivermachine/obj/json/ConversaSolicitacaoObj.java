/*
 * Holds a conversation tied to a solicitation. The outer object carries the solicitation id, the
 * driver id and a ConversaSolicitacao response. The inner type stores the conversation's id, type,
 * subject, messages, unread count, last sequence number and closed flag. A conversation can also
 * be built from a push payload, which starts both counters at zero.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushPayloadObj;

public class ConversaSolicitacaoObj extends DefaultObj {

    private static final long serialVersionUID = -5935759169646256397L;
    private String solicitacao_id;
    private String taxista_id;
    private ConversaSolicitacao response;

    public ConversaSolicitacaoObj() {
        super();
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public ConversaSolicitacao getResponse() {
        return response;
    }

    public void setResponse(ConversaSolicitacao response) {
        this.response = response;
    }

    public String getSolicitacao_id() {
        return solicitacao_id;
    }

    public void setSolicitacao_id(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing ConversaSolicitacaoObj. The
     * push-payload constructor leaves the messages, the solicitation id and the closed flag unset,
     * so they must come from the setters.
     */
    public class ConversaSolicitacao {
        private static final long serialVersionUID = -417960079108273424L;
        private String solicitacao_id;
        private MensagemJson[] mensagens;
        private String id;
        private String tipo;
        private String ultimo_sequencial;
        private String nao_lidas;
        private String assunto;
        private Boolean encerrada;

        /**
         * Copies the conversation id from the payload, and the type and subject from the payload's
         * tu and au fields. getMensagemWAJson is called once per field, so it must return a
         * non-null object. The unread and last-sequence counters start as the string "0", not as
         * numbers.
         */
        public ConversaSolicitacao(PushPayloadObj aObj) {
            super();

            id = aObj.getConversaId();

            tipo = aObj.getMensagemWAJson().tu;

            assunto = aObj.getMensagemWAJson().au;

            nao_lidas = "0";

            ultimo_sequencial = "0";
        }

        /**
         * Returns true when tipo equals "G" in any letter case. A null tipo gives false, because
         * the literal is the receiver of equalsIgnoreCase.
         */
        public boolean isGrupo() {
            return "G".equalsIgnoreCase(tipo);
        }

        /**
         * A null flag reads as false, so the returned Boolean is never null even though the field
         * may be.
         */
        public Boolean isEncerrada() {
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

        public MensagemJson[] getMensagens() {
            return mensagens;
        }

        public void setMensagens(MensagemJson[] mensagens) {
            this.mensagens = mensagens;
        }

        public String getUltimo_sequencial() {
            return ultimo_sequencial;
        }

        public void setUltimo_sequencial(String ultimo_sequencial) {
            this.ultimo_sequencial = ultimo_sequencial;
        }

        public String getNao_lidas() {
            return nao_lidas;
        }

        public void setNao_lidas(String nao_lidas) {
            this.nao_lidas = nao_lidas;
        }

        public String getAssunto() {
            return assunto;
        }

        public void setAssunto(String assunto) {
            this.assunto = assunto;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }
    }

}
