/*
 * Three service kinds (MOTOTAXI, TAXI, EXECUTIVO), each with a one-letter code that getData
 * returns.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum TipoBandeiraEnum {

    MOTOTAXI("M"),
    TAXI("T"),
    EXECUTIVO("E");

    private String tipoBandeira;

    TipoBandeiraEnum(String tipoBandeira) {
        this.tipoBandeira = tipoBandeira;
    }

    public String getData() {
        return tipoBandeira;
    }
}
