/*
 * Request lifecycle states with one-letter codes, plus a check that loads the stored request and
 * reports whether it is still active.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;

public enum StatusSolicitacaoEnum {

    PENDENTE("D"),
    AGUARDANDO_ACEITE("G"),
    ACEITO("A"),
    EM_ANDAMENTO("E"),
    FINALIZADO("F"),
    NAO_ATENDIDO("N"),
    CANCELADO("C");


    private String status;

    StatusSolicitacaoEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Active means PENDENTE, AGUARDANDO_ACEITE, ACEITO or EM_ANDAMENTO. FINALIZADO, NAO_ATENDIDO,
     * CANCELADO or an unknown code give false.
     */
    public static boolean isSolicitacaoAtiva(Context _context) {

        SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(_context);
        // Any exception in the getter chain, such as a null at any level, is swallowed, and the
        // method returns false.
        try {
            String statusSolicitacao = solicitacao.getSolicitacao().getStatusSolicitacao().getStatus();
            return StatusSolicitacaoEnum.ACEITO.getData().equals(statusSolicitacao)
                    || StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(statusSolicitacao)
                    || StatusSolicitacaoEnum.PENDENTE.getData().equals(statusSolicitacao)
                    || StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(statusSolicitacao);
        } catch (Exception e) {
            // Solicitação ausente ou incompleta: considerada inativa
        }
        return false;
    }
}
