/*
 * Three ride-pricing methods, each tied to a one-letter code. getData gives the code, and
 * fromString maps a code back to its constant.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum MetodoCalculoCorridaEnum {

    PRE_CALCULADO_FIXO("R"),
    PRE_CALCULADO_VARIVEL("V"),
    POS_CALCULADO("S");

    private String name;

    MetodoCalculoCorridaEnum(String name) {
        this.name = name;
    }

    public String getData() {
        return name;
    }

    /**
     * Matching ignores case, so "v" yields PRE_CALCULADO_VARIVEL; null or unmatched text returns
     * null.
     */
    public static MetodoCalculoCorridaEnum fromString(String text) {
        if (text != null) {
            for (MetodoCalculoCorridaEnum mcce : MetodoCalculoCorridaEnum.values()) {
                if (text.equalsIgnoreCase(mcce.name)) {
                    return mcce;
                }
            }
        }
        return null;
    }
}
