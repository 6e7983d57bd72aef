/*
 * Checks that the technical sheet of an accepted ride opens. The test logs in with a position set
 * and starts polling so an offer reaches the main screen, accepts it by sliding, and opens the
 * ride details. From there the sheet button must be visible and must open a WebView on the
 * server's fichaTecnica page. That page, fetched again over HTTP, must contain both expected
 * names.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;

/** A ficha tecnica da corrida aceita, pagina servida pelo servidor, aberta pelo botao da corrida. */
@RunWith(RobolectricTestRunner.class)
public class FichaTecnicaTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    @Test
    public void fichaTecnicaDaCorrida() throws Exception {
        ServidorDeTeste.iniciar();
        ServidorDeTeste.posicionar(-1.4500, -48.4900);
        android.content.Intent inicio = ServidorDeTeste.logar();
        ServidorDeTeste.iniciarPolling();
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup().get();
        // The offer card only appears once polling has delivered a ride, so the test waits for it
        // before sliding.
        aguardar(() -> main.findViewById(R.id.layAceitarCorrida).getVisibility() == View.VISIBLE);
        ServidorDeTeste.deslizar(main.findViewById(R.id.seekAceitar));
        Activity corrida = Robolectric.buildActivity(DetalhesCorridaActivity.class,
                proximaActivity(main, DetalhesCorridaActivity.class)).setup().get();

        // The sheet button must be visible on the accepted ride before it is clicked.
        View botao = corrida.findViewById(R.id.btnFichaTecnica);
        assertEquals(View.VISIBLE, botao.getVisibility());
        botao.performClick();
        FichaTecnicaActivity ficha = Robolectric.buildActivity(FichaTecnicaActivity.class,
                proximaActivity(corrida, FichaTecnicaActivity.class)).setup().get();
        String url = shadowOf((WebView) ficha.findViewById(R.id.wvSobre)).getLastLoadedUrl();
        // The URL is pinned to loopback at the test server's port with solicitacao_id=1, so the
        // accepted offer must be request 1.
        assertEquals("http://127.0.0.1:" + ServidorDeTeste.PORTA + "/solicitacao/fichaTecnica?solicitacao_id=1", url);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String pagina = new String(in.readAllBytes(), "UTF-8");
            // The page is passed as the failure message, so a failed check prints what the server
            // actually returned.
            assertTrue(pagina, pagina.contains("Ana Souza") && pagina.contains("João da Silva"));
        }
    }
}
