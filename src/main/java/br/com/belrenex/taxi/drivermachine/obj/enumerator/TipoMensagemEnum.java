/*
 * Message sender kinds with int ids 1 to 6, plus a formatter that turns a numeric id string into a
 * short bracketed tag.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

import br.com.belrenex.taxi.drivermachine.util.Util;

public enum TipoMensagemEnum {
    GESTOR_GERAL(1),
    CLIENTE(2),
    TAXISTA(3),
    GESTOR_REVENDA(4),
    GESTOR_BANDEIRA(5),
    GESTOR_EMPRESA(6);

    private int tipo;

    TipoMensagemEnum(int tipo) {
        this.tipo = tipo;
    }

    /**
     * Non-numeric input per Util.ehNumeroValido returns an empty string, and "3" yields "(T)". Any
     * number other than 1 to 5, including 6 or 99, ends as "(GE)".
     */
    public static String getStringFromID(String tipo_str) {
        if (!Util.ehNumeroValido(tipo_str)) {
            return "";
        }

        int tipoID = Integer.valueOf(tipo_str);

        if (tipoID == TipoMensagemEnum.GESTOR_GERAL.getID()) {
            return "(GG)";
        }
        if (tipoID == TipoMensagemEnum.CLIENTE.getID()) {
            return "(C)";
        }
        if (tipoID == TipoMensagemEnum.TAXISTA.getID()) {
            return "(T)";
        }
        if (tipoID == TipoMensagemEnum.GESTOR_REVENDA.getID()) {
            return "(GR)";
        }
        if (tipoID == TipoMensagemEnum.GESTOR_BANDEIRA.getID()) {
            return "(GB)";
        }
        return "(GE)";
    }

    public int getID() {
        return tipo;
    }
}
