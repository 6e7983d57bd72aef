/*
 * Runs BuscarDistanciaExecutor synchronously on a three-point path and on a null path, and reads
 * the value its callback delivers.
 */
package br.com.belrenex.taxi.drivermachine.servico.rota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuscarDistanciaExecutorTest {

    private Serializable resultado;

    /**
     * The sentinel string is set first, so a callback that never runs leaves a non-null,
     * non-Integer value and both tests fail; idling the main looper runs anything the executor
     * posted there before the result is read.
     */
    private Serializable calcular(GPSDataObj[] pontos) {
        resultado = "sem resposta";
        new BuscarDistanciaExecutor(pontos, RuntimeEnvironment.getApplication(), new ICallback() {
            @Override
            public void callback(String result, Serializable resultObj) {
                resultado = resultObj;
            }
        }).run();
        shadowOf(Looper.getMainLooper()).idle();
        return resultado;
    }

    @Test
    public void distanciaEhASomaDosTrechosEmMetros() {
        // The expected 2136 is 1112 + 1024 from the comment below; the delta of 2 accepts 2134 to
        // 2138.
        GPSDataObj[] pontos = {
                new GPSDataObj(-43.2, -22.9),
                new GPSDataObj(-43.2, -22.91),
                new GPSDataObj(-43.19, -22.91) };

        // 0,01 grau de latitude (1112 m) e 0,01 grau de longitude a 22,91 graus de latitude (1024 m)
        assertEquals(2136, ((Integer) calcular(pontos)).intValue(), 2);
    }

    @Test
    public void semTrajetoNaoHaDistancia() {
        // The callback must run and hand over null; the sentinel would fail this assertion.
        assertNull(calcular(null));
    }
}
