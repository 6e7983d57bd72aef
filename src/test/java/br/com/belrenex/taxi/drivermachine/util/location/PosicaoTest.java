package br.com.belrenex.taxi.drivermachine.util.location;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.posicionar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import stubs.server.ServidorDespacho;

/** A posicao do GPS vai ao servidor pelo polling (ponto de apoio e fila na resposta); as areas de bloqueio avisam entrada e saida. */
@RunWith(RobolectricTestRunner.class)
public class PosicaoTest {

    private ControlPollingService polling;

    @After
    public void tearDown() {
        // Stops polling before the server, so no later poll goes to a stopped port.
        polling.onDestroy();
        ServidorDeTeste.parar();
    }

    /**
     * estado() hands back a deep copy, so each call reads the driver as the server holds him now.
     */
    private static JsonObject joao() {
        return ServidorDespacho.estado().getAsJsonArray("taxistas").get(0).getAsJsonObject();
    }

    @Test
    public void posicaoPontoDeApoioEAreaDeBloqueio() throws Exception {
        Context app = ServidorDeTeste.iniciar();
        Intent main = ServidorDeTeste.logar();
        posicionar(-1.4530, -48.4940); // na area Centro
        polling = ServidorDeTeste.iniciarPolling();
        Robolectric.buildActivity(MainTaxistaActivity.class, main).setup();
        UltimaPosicaoSetupObj ultima = UltimaPosicaoSetupObj.carregar(app);
        // The polling answer arrives off the test thread, so the test waits for it instead of
        // asserting at once.
        aguardar(() -> "Centro".equals(ultima.getPontoApoio()));
        // The server numbers the area's logged-in drivers by when each entered, starting at 1.
        assertEquals("2", ultima.getPosicaoFilaPA()); // a Maria chegou antes
        assertEquals(-1.4530, joao().get("lat").getAsDouble(), 1e-6);
        assertEquals(-48.4940, joao().get("lng").getAsDouble(), 1e-6);

        // ocupado na central, o taxista fica travado na fila
        ServidorDeTeste.servidor("taxi/status?taxista_id=1&status=O");
        posicionar(-1.3970, -48.4900); // na Base Aerea, fora das areas de ponto de apoio
        // Runs the queued main-thread work, which shows the block-area toast.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.area_bloqueio_entrada, "Base Aérea"), ShadowToast.getTextOfLatestToast());
        // saiu da area do ponto de apoio: a posicao nova vai logo ao servidor
        aguardar(() -> "".equals(ultima.getPontoApoio()));
        // Read after the wait: the latitude and the cleared support point come back in the same
        // poll.
        assertEquals(-1.3970, joao().get("lat").getAsDouble(), 1e-6);
        // The server reports travado for any status other than L, and status O was set above.
        assertTrue(ultima.getTravadoPA());

        posicionar(-1.4530, -48.4940, 1, 0); // o fix seguinte: o GPS da um por segundo
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.area_bloqueio_saida), ShadowToast.getTextOfLatestToast());
    }
}
