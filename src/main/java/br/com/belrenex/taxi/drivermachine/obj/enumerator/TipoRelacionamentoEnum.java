/*
 * Relationship markers with one-letter codes, plus tests that classify free text by its first
 * letter.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

import br.com.belrenex.taxi.drivermachine.util.Util;

public enum TipoRelacionamentoEnum {

    BLOQUEADO("B"),
    REMOVER_MARCACAO("N"),
    FAVORITO("F");

    private String tpRel;

    TipoRelacionamentoEnum(String tpRel) {
        this.tpRel = tpRel;
    }

    public String getData() {
        return tpRel;
    }

    /**
     * Only the first character is upper-cased and compared, so "favorito" and "f" both match.
     * Empty input per Util.ehVazio returns false.
     */
    public static boolean isFavorito(String tpAssociacao) {
        if (Util.ehVazio(tpAssociacao)) {
            return false;
        }

        return TipoRelacionamentoEnum.FAVORITO.getData().equals(tpAssociacao.substring(0, 1).toUpperCase());
    }

    /**
     * Same first-letter rule, matched against B.
     */
    public static boolean isBloqueado(String tpAssociacao) {
        if (Util.ehVazio(tpAssociacao)) {
            return false;
        }

        return TipoRelacionamentoEnum.BLOQUEADO.getData().equals(tpAssociacao.substring(0, 1).toUpperCase());
    }

}
