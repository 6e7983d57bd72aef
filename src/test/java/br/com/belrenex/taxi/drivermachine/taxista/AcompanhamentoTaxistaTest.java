/*
 * Opens AcompanhamentoTaxistaActivity directly after logging in, with no ride, and checks that its
 * back button is hidden, that it starts MainTaxistaActivity and that it finishes itself.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;

/** A tela do mapa, que nada no app abre, esta registrada e abre; sem corrida ela volta a tela principal. */
@RunWith(RobolectricTestRunner.class)
public class AcompanhamentoTaxistaTest {

    @Before
    public void setUp() throws Exception {
        ServidorDeTeste.iniciar();
        ServidorDeTeste.logar();
    }

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    @Test
    public void telaDoMapaAbreESemCorridaVoltaParaAPrincipal() throws Exception {
        AcompanhamentoTaxistaActivity tela = Robolectric.buildActivity(AcompanhamentoTaxistaActivity.class).setup().get();
        // GONE rather than INVISIBLE: the header back button takes no space on this screen.
        assertEquals(View.GONE, tela.findViewById(R.id.btnBackHeader).getVisibility());
        ServidorDeTeste.proximaActivity(tela, MainTaxistaActivity.class);
        // Checking isFinishing after the start shows that the screen closes itself instead of
        // staying under the main screen.
        assertTrue(tela.isFinishing());
    }
}
