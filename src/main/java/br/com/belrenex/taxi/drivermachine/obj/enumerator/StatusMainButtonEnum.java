/*
 * Main-button states, each with an int code that getText and getDrawable switch on to pick a
 * string or drawable resource id. Both methods read Util.isMotoTaxi and Util.isTaxiExecutivo from
 * the Context and check moto first, so a context flagged as both gets the moto variant. A code
 * with no matching case leaves the resource at 0.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.util.Util;

public enum StatusMainButtonEnum {

    CHAMAR(1),
    CANCELAR(2),
    CONCLUIR(3),
    ENTRAR(4),
    INFO(5),
    MAPA(6),
    CONFIRMAR(7),
    CORRIDA(8);

    /**
     * Switch key for both lookups; the case labels in getText and getDrawable must match these
     * codes 1 to 8.
     */
    private int status;

    StatusMainButtonEnum(int status) {
        this.status = status;
    }

    /**
     * Returns a string resource id. Only ENTRAR (4) varies by vehicle: moto wording first, then
     * executive car, otherwise taxi.
     */
    public int getText(Context context) {
        boolean isMotoTaxi = Util.isMotoTaxi(context);
        boolean isTaxiExecutivo = Util.isTaxiExecutivo(context);
        // Returned as is when no case matches.
        int resource = 0;

        switch (status) {
            case 1:
                resource = R.string.mainbuttonChamar;
                break;
            case 2:
                resource = R.string.mainbuttonCancelar;
                break;
            case 3:
                resource = R.string.mainbuttonConcluir;
                break;
            case 4:
                if (isMotoTaxi) {
                    resource = R.string.mainbuttonEntrarMoto;
                } else if (isTaxiExecutivo) {
                    resource = R.string.mainbuttonEntrarCarro;
                } else {
                    resource = R.string.mainbuttonEntrarTaxi;
                }
                break;
            case 5:
                resource = R.string.mainbuttonInfo;
                break;
            case 6:
                resource = R.string.mainbuttonEstatisticas;
                break;
            case 7:
                resource = R.string.mainbuttonConfirmar;
                break;
            case 8:
                resource = R.string.mainbuttonCorrida;
                break;
            default:
                break;
        }
        return resource;
    }

    /**
     * Returns a drawable resource id. CHAMAR (1) and CORRIDA (8) share the same icon logic: they
     * start from the taxi icon and override it for moto or executive.
     */
    public int getDrawable(Context context) {
        boolean isMotoTaxi = Util.isMotoTaxi(context);
        boolean isTaxiExecutivo = Util.isTaxiExecutivo(context);
        int resource = 0;

        switch (status) {
            case 1:
                // The base icon is assigned first, so a plain taxi keeps it when neither flag is
                // set.
                resource = R.drawable.tabbarchamarxml;
                if (isMotoTaxi) {
                    resource = R.drawable.tabbarmotochamarxml;
                } else if (isTaxiExecutivo) {
                    resource = R.drawable.tabbarcarrochamarxml;
                }
                break;
            case 2:
                resource = R.drawable.tabbarcancelarxml;
                break;
            case 3:
                resource = R.drawable.tabbarconcluirxml;
                break;
            case 4:
                // Unlike getText, ENTRAR uses one icon for every vehicle type.
                resource = R.drawable.tabbarentrarxml;
                break;
            case 5:
                resource = R.drawable.tabbarinfoxml;
                break;
            case 6:
                resource = R.drawable.tabbarcalccinzaxml;
                break;
            case 7:
                resource = R.drawable.tabbarconfirmarxml;
                break;
            case 8:
                resource = R.drawable.tabbarchamarxml;
                if (isMotoTaxi) {
                    resource = R.drawable.tabbarmotochamarxml;
                } else if (isTaxiExecutivo) {
                    resource = R.drawable.tabbarcarrochamarxml;
                }
                break;
            default:
                break;
        }
        return resource;
    }

}
