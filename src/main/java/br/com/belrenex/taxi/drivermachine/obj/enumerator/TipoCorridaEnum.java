/*
 * Ride list categories with int ids 1 to 3, plus a reverse lookup from id to constant.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum TipoCorridaEnum {
    DISPONIVEIS(1),
    PENDENTES(2),
    PROGRAMADAS(3);

    private int tipo;

    TipoCorridaEnum(int tipo) {
        this.tipo = tipo;
    }

    public int getID() {
        return tipo;
    }

    /**
     * Any id other than 1 or 2, such as 0 or 7, falls back to PROGRAMADAS, so the result is never
     * null.
     */
    public static TipoCorridaEnum getEnumFromID(int tipoID) {
        if (tipoID == TipoCorridaEnum.DISPONIVEIS.getID()) {
            return TipoCorridaEnum.DISPONIVEIS;
        }
        if (tipoID == TipoCorridaEnum.PENDENTES.getID()) {
            return TipoCorridaEnum.PENDENTES;
        }
        return TipoCorridaEnum.PROGRAMADAS;
    }
}
