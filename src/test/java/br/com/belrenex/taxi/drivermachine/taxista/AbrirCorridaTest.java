/*
 * Follows the street-ride flow from the main screen through the settings menu to the open-ride
 * screen, then checks how ServidorDespacho records the opened ride. The tap stores an auto-accept
 * request id in TaxiSetupObj. That id is used to read the ride's departure coordinates, to push a
 * ride notice and to match the number shown on the details screen. The departure must equal the
 * position set at the start, and the ride must end with the expected status and driver id on the
 * server.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.corrida;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.push;
import static br.com.belrenex.taxi.drivermachine.taxista.DetalhesCorridaTest.texto;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;

/** A corrida de rua (macaneta): o taxista a abre na posicao atual, e o app a aceita sozinho quando ela chega na lista. */
@RunWith(RobolectricTestRunner.class)
public class AbrirCorridaTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    @Test
    public void abreNaPosicaoAtualEAceitaSozinho() throws Exception {
        ServidorDeTeste.iniciar();
        Intent inicio = ServidorDeTeste.logar();
        ServidorDeTeste.posicionar(-1.4551, -48.4902);
        ServidorDeTeste.iniciarPolling();
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup().get();
        main.findViewById(R.id.imgConfig).performClick();
        Activity menu = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class, proximaActivity(main, ConfiguracaoTaxistaActivity.class)).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layAberturaDeCorrida).getVisibility());
        menu.findViewById(R.id.layAberturaDeCorrida).performClick();
        Activity abrir = Robolectric.buildActivity(AbrirCorridaActivity.class, proximaActivity(menu, AbrirCorridaActivity.class)).setup().get();

        abrir.findViewById(R.id.btnAbrirCorrida).performClick();
        // TaxiSetupObj is reloaded on every check, since the id may appear only after the click
        // returns.
        ServidorDeTeste.aguardar(() -> TaxiSetupObj.carregar(abrir).getAutoAceitarSolId() != null);
        String id = TaxiSetupObj.carregar(abrir).getAutoAceitarSolId();
        // corrida returns JSON text with quotes, which are stripped so the pair reads "-1.4551
        // -48.4902".
        assertEquals("-1.4551 -48.4902", corrida(id, "lat_partida").replace("\"", "") + " " + corrida(id, "lng_partida").replace("\"", ""));
        push(id); // o servidor avisa da nova corrida; a lista e consultada
        Activity det = Robolectric.buildActivity(DetalhesCorridaActivity.class, proximaActivity(abrir, DetalhesCorridaActivity.class)).setup().get();
        assertEquals(id, texto(det, R.id.txtNumOS));
        // Here the quoted JSON forms are compared exactly as corrida returns them.
        assertEquals("\"A\" \"1\"", corrida(id, "status") + " " + corrida(id, "taxista_id"));
    }
}
