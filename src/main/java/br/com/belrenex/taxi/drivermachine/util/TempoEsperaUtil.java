/*
 * Only has ConfiguracaoTaxistaUtil.forceUpdate run with the application context and null.
 */
package br.com.belrenex.taxi.drivermachine.util;

import android.content.Context;

public class TempoEsperaUtil {

	public static void setTempoEspera(Context ctx) {
		ConfiguracaoTaxistaUtil.forceUpdate(ctx.getApplicationContext(), null);
	}
}
