/*
 * Covers the support points and queues: the list opened from the configuration menu, the detail of
 * an area with a driver and of an empty one, and the support-point push that lets the rides screen
 * jump straight to one queue. The helpers abrirLista and detalhe build each screen from the intent
 * the previous one started and wait until its adapter is bound. A second test drives the queue
 * adapter directly to check that a recycled row is redrawn for a locked driver.
 */
package br.com.belrenex.taxi.drivermachine.taxista.pa;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.TxmFirebaseMessagingService;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaFilaAreaObj;
import br.com.belrenex.taxi.drivermachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.CorridasActivity;

/** Pontos de apoio e filas: a lista pelo menu de configuracoes, o detalhe de cada uma e a ida direta pelo nome. */
@RunWith(RobolectricTestRunner.class)
public class FilasTest {

    /**
     * Each test starts with the server running and the driver logged in.
     */
    @Before
    public void setUp() throws Exception {
        ServidorDeTeste.iniciar();
        ServidorDeTeste.logar();
    }

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /** Texto de uma linha: fila e carros, ou posicao e taxista. */
    private static String linha(View v) {
        // Works for both row layouts: a list row has the area name and car count, a queue row has
        // the position and driver name. A list row "Centro" with count 1 reads "Centro 1".
        TextView a = v.findViewById(R.id.txtPA) != null ? v.findViewById(R.id.txtPA) : v.findViewById(R.id.txtPosicaoFila);
        TextView b = v.findViewById(R.id.txtQtdCarros) != null ? v.findViewById(R.id.txtQtdCarros) : v.findViewById(R.id.txtNome);
        return a.getText() + " " + b.getText();
    }

    /** A tela de detalhe que a lista abriu, ja carregada. */
    private Activity detalhe(Activity listaPA) throws Exception {
        Activity d = Robolectric.buildActivity(DetalheFilaActivity.class, proximaActivity(listaPA, DetalheFilaActivity.class)).setup().get();
        ListView l = d.findViewById(R.id.listaDetalhes);
        aguardar(() -> l.getAdapter() != null);
        return d;
    }

    /**
     * Same wait for the expandable adapter of the support-point list.
     */
    private Activity abrirLista(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(ListaPAActivity.class, intent).setup().get();
        ExpandableListView lista = a.findViewById(R.id.listaPA);
        aguardar(() -> lista.getExpandableListAdapter() != null);
        return a;
    }

    @Test
    public void listaDetalheEIdaDiretaPeloNome() throws Exception {
        Activity config = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        config.findViewById(R.id.layListaPA).performClick();
        Activity listaPA = abrirLista(proximaActivity(config, ListaPAActivity.class));

        ExpandableListAdapter ad = ((ExpandableListView) listaPA.findViewById(R.id.listaPA)).getExpandableListAdapter();
        // Three groups, each with its child rows checked below by group and child index.
        assertEquals(3, ad.getGroupCount());
        // Child views are built with null parents, only to read their texts.
        assertEquals("Centro 1", linha(ad.getChildView(0, 0, false, null, null)));
        assertEquals("Aeroporto 0", linha(ad.getChildView(0, 1, false, null, null)));
        assertEquals("Estação das Docas 1", linha(ad.getChildView(1, 0, false, null, null)));
        assertEquals("Desembarque do Aeroporto 0", linha(ad.getChildView(2, 0, false, null, null)));

        // a area Centro tem a Maria; a area Aeroporto esta vazia
        ExpandableListView lista = listaPA.findViewById(R.id.listaPA);
        // Flat position 1 opens the first area's detail, as the title check shows; position 2
        // opens the empty one.
        lista.performItemClick(null, 1, 0);
        Activity centro = detalhe(listaPA);
        assertEquals("Área: Centro", ((TextView) centro.findViewById(R.id.txtFila)).getText().toString());
        ListView l = centro.findViewById(R.id.listaDetalhes);
        // The queue row shows the ordinal position followed by the driver name.
        assertEquals("1º Maria Oliveira", linha(l.getAdapter().getView(0, null, l)));
        lista.performItemClick(null, 2, 0);
        Activity aeroporto = detalhe(listaPA);
        // An area with no cars shows the no-vehicle message instead of rows.
        assertEquals(View.VISIBLE, aeroporto.findViewById(R.id.txtMensagem).getVisibility());
        assertEquals(centro.getString(R.string.nenhumveiculo), ((TextView) aeroporto.findViewById(R.id.txtMensagem)).getText().toString());

        // o push de ponto de apoio (pid 16) poe o ponto no cabecalho das corridas; tocado, abre direto o seu detalhe
        Robolectric.buildService(TxmFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("pid", "16", "pa", "Estação das Docas", "pf", "1")));
        shadowOf(Looper.getMainLooper()).idle();
        // Built after the push, the rides screen shows the support point in its header.
        Activity corridas = Robolectric.buildActivity(CorridasActivity.class).setup().get();
        corridas.findViewById(R.id.incPontoApoio).performClick();
        // Tapping the header opens the list, which itself goes on to that point's detail, so both
        // screens are built in turn.
        Activity docas = detalhe(abrirLista(proximaActivity(corridas, ListaPAActivity.class)));
        assertEquals("Ponto de apoio: Estação das Docas", ((TextView) docas.findViewById(R.id.txtFila)).getText().toString());
        ListView ld = docas.findViewById(R.id.listaDetalhes);
        assertEquals("1º Maria Oliveira", linha(ld.getAdapter().getView(0, null, ld)));
    }

    /** Na lista da fila, a linha reciclada de um taxista livre (fundo branco) nao mostra o travado como livre. */
    @Test
    public void linhaRecicladaDaFilaMostraOTravado() throws Exception {
        // Gson builds the queue fixture: a free driver in position 1 and a locked one in position
        // 2.
        ListaFilaFilaAreaObj fila = new Gson().fromJson("{\"success\":true,\"response\":[{\"pos\":\"1\",\"nome\":\"Maria Oliveira\",\"travado\":false},"
                + "{\"pos\":\"2\",\"nome\":\"João da Silva\",\"travado\":true}]}", ListaFilaFilaAreaObj.class);
        // The activity is built but never created; it only serves as context for the adapter.
        Activity d = Robolectric.buildActivity(DetalheFilaActivity.class).get();
        ListView l = new ListView(d);
        DetalhesFilaAdapter ad = new DetalhesFilaAdapter(d, fila.getResponse());
        // Row 0, the free driver, is drawn first and then handed back as convertView for row 1.
        View livre = ad.getView(0, null, l);
        // The recycled view must show the locked driver's position and name.
        assertEquals("2º João da Silva", linha(ad.getView(1, livre, l)));
        // After rebinding for the locked driver the free row's background must be gone.
        assertNull(livre.getBackground());
    }
}
