/*
 * Link types Titular and Auxiliar with one-letter codes; helpers classify free text by its first
 * letter and pick a localized label.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.util.Util;

public enum VinculoEnum {
    Titular("T"),
    Auxiliar("A");

    private String vinculo;

    VinculoEnum(String vinculo) {
        this.vinculo = vinculo;
    }

    public String getData() {
        return vinculo;
    }

    /**
     * Compares just the upper-cased first character; empty input per Util.ehVazio returns false
     * before substring runs.
     */
    public static boolean isTitular(String vinc) {
        if (Util.ehVazio(vinc)) {
            return false;
        }

        return VinculoEnum.Titular.getData().equals(vinc.substring(0, 1).toUpperCase());
    }

    public static boolean isAuxiliar(String vinc) {
        if (Util.ehVazio(vinc)) {
            return false;
        }

        return VinculoEnum.Auxiliar.getData().equals(vinc.substring(0, 1).toUpperCase());
    }

    /**
     * Anything not starting with T, including empty or unknown values, gets the auxiliar label.
     */
    public static String getDescription(Context context, String vinc) {
        if (VinculoEnum.isTitular(vinc)) {
            return context.getResources().getString(R.string.titular);
        } else return context.getResources().getString(R.string.auxiliar);
    }

}
