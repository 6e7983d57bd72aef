/*
 * Payment types, each with a display name from getData and a one-letter code from getSigla.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum TipoPagamentoEnum {

    DINHEIRO("Dinheiro", "D"),
    DEBITO("Debito", "B"),
    CREDITO("Credito", "C"),
    /**
     * ETICKET and E_TICKET share code E, so a code alone cannot tell them apart.
     */
    ETICKET("eTicket", "E"),
    E_TICKET("e-Ticket", "E"),
    VOUCHER("Voucher", "V"),
    CARTAO_APP("Cartão App", "A");


    private String tp;
    private String sigla;

    TipoPagamentoEnum(String tp, String sigla) {
        this.tp = tp;
        this.sigla = sigla;
    }

    public String getData() {
        return tp;
    }

    public String getSigla() {
        return sigla;
    }
}
