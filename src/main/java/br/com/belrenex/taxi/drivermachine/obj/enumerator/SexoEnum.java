/*
 * Maps single-letter sex codes to constants and classifies free text by its first letter, so
 * "feminino" and "f" both count as FEMININO.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.util.Util;

public enum SexoEnum {
    MASCULINO("M"),
    FEMININO("F");

    private String sexo;

    SexoEnum(String sexo) {
        this.sexo = sexo;
    }

    public String getData() {
        return sexo;
    }

    /**
     * Only the first character, upper-cased, is compared; empty input per Util.ehVazio returns
     * false before substring can fail.
     */
    public static boolean isFeminino(String sexo) {
        if (Util.ehVazio(sexo)) {
            return false;
        }

        return SexoEnum.FEMININO.getData().equals(sexo.substring(0, 1).toUpperCase());
    }

    public static boolean isMasculino(String sexo) {
        if (Util.ehVazio(sexo)) {
            return false;
        }

        return SexoEnum.MASCULINO.getData().equals(sexo.substring(0, 1).toUpperCase());
    }

    /**
     * Anything not starting with M, including empty or unknown input, falls through to the
     * feminino label.
     */
    public static String getDescription(Context context, String sexo) {
        if (SexoEnum.isMasculino(sexo)) {
            return context.getResources().getString(R.string.masculino);
        } else return context.getResources().getString(R.string.feminino);
    }

}
