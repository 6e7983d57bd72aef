/*
 * Two payment forms, each mapped to a one-letter code that getData returns.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum FormaPagamentoEnum {
    BOLETO("B"),
    CREDITO("C");

    private String fp;

    FormaPagamentoEnum(String fp) {
        this.fp = fp;
    }

    public String getData() {
        return fp;
    }
}
