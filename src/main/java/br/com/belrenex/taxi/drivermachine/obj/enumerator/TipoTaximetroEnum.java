/*
 * Taximeter types FISICO and VIRTUAL with one-letter codes; fromString maps a code back to its
 * constant.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum TipoTaximetroEnum {
    FISICO("F"),
    VIRTUAL("V");

    private String name;

    TipoTaximetroEnum(String name) {
        this.name = name;
    }

    public String getData() {
        return name;
    }

    /**
     * Matching ignores case, so "v" gives VIRTUAL; null or unknown text returns null.
     */
    public static TipoTaximetroEnum fromString(String text) {
        if (text != null) {
            for (TipoTaximetroEnum ttme : TipoTaximetroEnum.values()) {
                if (text.equalsIgnoreCase(ttme.name)) {
                    return ttme;
                }
            }
        }
        return null;
    }
}
