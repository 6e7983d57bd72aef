package br.com.belrenex.taxi.drivermachine.obj.enumerator;

import br.com.belrenex.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

public enum RegistroCorridaEnum {

    ARREDORES_DO_LOCAL("A"),
    CHEGADA_AO_LOCAL("C"),
    TAXI_MARCA_PASSAGEIRO_ENTROU("E"),
    PASSAGEIRO_MARCA_QUE_ENTROU("P"),
    SAIDA_PASSAGEIRO("S");


    private String registro;

    RegistroCorridaEnum(String registro) {
        this.registro = registro;
    }

    public String getData() {
        return registro;
    }

    /**
     * Returns the code of the next step the driver records, based on the last saved step. The
     * steps run C, then E, then S.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj solicitacao) {

        RegistroCorridaObj registroCorridaObj = solicitacao.getRegistroCorrida();

        // No record, an empty record or A (nearby) all lead to C (arrived at the pickup).
        if (registroCorridaObj == null || Util.ehVazio(registroCorridaObj.getRegistro())
                || ARREDORES_DO_LOCAL.getData().equals(registroCorridaObj.getRegistro())) {
            return CHEGADA_AO_LOCAL.getData();
        }
        if (CHEGADA_AO_LOCAL.getData().equals(registroCorridaObj.getRegistro())) {
            return TAXI_MARCA_PASSAGEIRO_ENTROU.getData();
        }
        if (TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorridaObj.getRegistro())) {
            return SAIDA_PASSAGEIRO.getData();
        }
        // The passenger marked boarding first, so the driver's next step depends on the request
        // status rather than on the step order.
        if (PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(registroCorridaObj.getRegistro())) {
            // Se o passageiro marcou que entro, mas a corrida não foi oferecida ainda,
            // o taxista deve Confirmar Entrada (marcar que o passageiro entro)
            String statusSolicitacao = solicitacao.getSolicitacao().getStatusSolicitacao().getStatus();
            // The status chain is read only in this branch. A null request or status throws here.
            if (StatusSolicitacaoEnum.ACEITO.getData().equals(statusSolicitacao) ||
                    StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(statusSolicitacao)) {
                // TODO: validar se esse registro nao esta aguardando sincronizar, para nao inserir mais de 1 vez
                return TAXI_MARCA_PASSAGEIRO_ENTROU.getData();
            }
            // Corrida em andamento ou finalizada, taxista deve Finalizar Corrida
            return SAIDA_PASSAGEIRO.getData();
        }
        // Any other code, including S (passenger left), has no next step and yields null.
        return null;
    }
}
