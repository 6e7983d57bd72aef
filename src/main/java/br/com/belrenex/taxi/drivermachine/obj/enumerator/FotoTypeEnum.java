/*
 * Two photo kinds, each carrying a numeric string code ("1" or "2") that getData returns.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum FotoTypeEnum {

    FOTO_ROSTO("1"),
    FOTO_AUTONOMIA("2");


    private String fotoType;

    FotoTypeEnum(String fotoType) {
        this.fotoType = fotoType;
    }

    public String getData() {
        return fotoType;
    }
}
