/*
 * Measures the length of a GPS trajectory. run adds up the spherical distances between consecutive
 * points and passes the rounded metres to the callback on the main thread. Because it is a
 * Runnable, the caller decides which thread does the summing.
 */
package br.com.belrenex.taxi.drivermachine.servico.rota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.maps.android.SphericalUtil;

public class BuscarDistanciaExecutor implements Runnable {
    private GPSDataObj[] pontos;
    private ICallback callback;

    public BuscarDistanciaExecutor(GPSDataObj[] pontos, Context context, ICallback callback) {
        this.pontos = pontos;
        this.callback = callback;
    }

    /**
     * Soma as distâncias entre os pontos consecutivos do trajeto e repassa ao callback,
     * na thread principal, os metros (null se não há trajeto)
     */
    @Override
    public void run() {
        Integer metros = null;
        if (pontos != null) {
            double distancia = 0;
            // Starts at 1 so that each point is paired with the one before it. An array with zero
            // or one point gives 0 metres, not null.
            for (int i = 1; i < pontos.length; i++) {
                distancia += SphericalUtil.computeDistanceBetween(pontos[i - 1].getLatLng(), pontos[i].getLatLng());
            }
            // For example, legs of 100.4 and 200.3 metres sum to 300.7, which rounds to 301.
            metros = (int) Math.round(distancia);
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final Integer resultado = metros;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The error argument is always null, so a missing trajectory shows up only as a
                // null result.
                callback.callback(null, resultado);
            }
        });
    }
}
