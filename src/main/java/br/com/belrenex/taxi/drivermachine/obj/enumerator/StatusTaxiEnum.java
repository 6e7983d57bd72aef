/*
 * Taxi availability states with one-letter codes, plus lookups from a code to its constant or to a
 * localized label.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;

public enum StatusTaxiEnum {

    OCUPADO("O"),
    TRANSICAO("T"),
    LIVRE("L");

    private String status;

    StatusTaxiEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Only O and L are recognized; TRANSICAO's "T", null or any other code returns null.
     */
    public static StatusTaxiEnum getEnumData(String statusTaxi) {
        if (StatusTaxiEnum.OCUPADO.getData().equals(statusTaxi)) {
            return StatusTaxiEnum.OCUPADO;
        } else if (StatusTaxiEnum.LIVRE.getData().equals(statusTaxi)) {
            return StatusTaxiEnum.LIVRE;
        }
        return null;
    }

    /**
     * Uses the same matching as getEnumData; unmatched codes, including "T", yield an empty string
     * instead of a label.
     */
    public static String getText(String statusTaxi, Context context) {
        if (StatusTaxiEnum.OCUPADO.getData().equals(statusTaxi)) {
            return context.getResources().getString(R.string.ocupado);
        } else if (StatusTaxiEnum.LIVRE.getData().equals(statusTaxi)) {
            return context.getResources().getString(R.string.livre);
        }
        return "";
    }
}
