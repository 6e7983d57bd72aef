/*
 * Checks the finished-rides screen against the test server in three states: a driver with two
 * finished rides, a driver with none, and a driver id the server does not know. Each case opens
 * the screen from the configuration menu through minhasCorridas, so the screen is built from the
 * intent the menu really started. The cases run in one test and in order, because the second
 * relies on the login switched just before it and the third on the setup saved by the test.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.mensagemDoAviso;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;

/** Minhas corridas: as corridas finalizadas do taxista, nenhuma, ou o erro do servidor. */
@RunWith(RobolectricTestRunner.class)
public class MinhasCorridasTest {

    /**
     * Runs after the test even when an assertion failed, so the server started inside the test is
     * always stopped.
     */
    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /**
     * Casts the found view to TextView, so the id must name a text view inside v.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Abre minhas corridas pelo menu e espera a resposta do servidor. */
    private static Activity minhasCorridas() throws Exception {
        // Clicking the history row makes the menu start the next screen; proximaActivity hands
        // back that intent so the rides screen gets the same extras the app sent.
        Activity menu = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        menu.findViewById(R.id.layHistorico).performClick();
        return Robolectric.buildActivity(MinhasCorridasActivity.class,
                proximaActivity(menu, MinhasCorridasActivity.class)).setup().get();
    }

    @Test
    public void corridasFinalizadas() throws Exception {
        ServidorDeTeste.iniciar();
        ServidorDeTeste.logar();
        Activity tela = minhasCorridas();
        ListView lista = tela.findViewById(R.id.listaCorridas);
        // The adapter stays null until the server reply is bound, so reading the count before this
        // would throw.
        aguardar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for position 0, the first
        // finished ride.
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("2025-06-02 08:10:00", texto(linha, R.id.txtDataHora));
        assertEquals("Av. Almirante Barroso, 2000", texto(linha, R.id.txtEnderecoPartida));
        assertEquals("Av. Nazaré, 500", texto(linha, R.id.txtEnderecoDestino));
        assertEquals("R$ 23,50", texto(linha, R.id.txtValor));
        // With rows present, the empty-list message must stay hidden.
        assertEquals(View.GONE, tela.findViewById(R.id.txtMensagem).getVisibility());

        // a Maria nao tem corrida finalizada
        ServidorDeTeste.logar("maria@belrenex.com.br", "654321");
        // The screen is opened again after the new login so the request goes out with the other
        // account.
        Activity vazia = minhasCorridas();
        aguardar(() -> vazia.findViewById(R.id.txtMensagem).getVisibility() == View.VISIBLE);
        // An empty reply swaps the views: the message becomes visible with the no-finished-rides
        // text and the list goes GONE.
        assertEquals(vazia.getString(R.string.nenhumaCorridaFinalizada), texto(vazia.findViewById(R.id.txtMensagem), R.id.txtMensagem));
        assertEquals(View.GONE, vazia.findViewById(R.id.listaCorridas).getVisibility());

        // um taxista que o servidor nao conhece: o erro do servidor
        TaxiSetupObj taxi = TaxiSetupObj.carregar(vazia);
        taxi.setTaxistaID("99");
        taxi.salvar(vazia);
        // The dialog already on record is kept so mensagemDoAviso can read the notice shown after
        // it.
        android.app.AlertDialog antes = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Only the error notice matters here, so the returned screen is not used.
        minhasCorridas();
        assertEquals("Taxista não encontrado.", mensagemDoAviso(antes));
    }
}
