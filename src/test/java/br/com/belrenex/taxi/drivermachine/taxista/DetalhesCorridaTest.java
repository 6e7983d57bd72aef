package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.corrida;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.posicionar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import stubs.server.ServidorDespacho;

/** Corridas aceitas ate o fim: chegada, embarque, taximetro virtual e valor; corrida de empresa com valor baixo. */
@RunWith(RobolectricTestRunner.class)
public class DetalhesCorridaTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /**
     * Time of the last accept, shared by every call; it starts at 0, so the first call does not
     * wait.
     */
    private static long aceite;

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A oferta aparece na tela principal; o taxista a aceita e os detalhes abrem por cima dela. */
    static ActivityController<DetalhesCorridaActivity> aceitar(ActivityController<MainTaxistaActivity> tela, String id) throws Exception {
        // a tela se contextualizou com o servidor; o app ignora um segundo aceite em menos de 5 s
        aguardar(() -> tela.get().findViewById(R.id.imgMainBotao).isClickable() && System.currentTimeMillis() > aceite + 5000);
        push(id); // o servidor oferece a corrida
        // Waits until the offer card is showing the ride just pushed, not an earlier one.
        aguardar(() -> tela.get().findViewById(R.id.layAceitarCorrida).isShown() && texto(tela.get(), R.id.os).equals(id));
        ServidorDeTeste.deslizar(tela.get().findViewById(R.id.seekAceitar));
        aceite = System.currentTimeMillis(); // depois do toque: o app conta os 5 s a partir do envio do aceite
        Intent detalhes = proximaActivity(tela.get(), DetalhesCorridaActivity.class);
        // The main screen goes to the background, as it does when the details cover it.
        tela.pause().stop();
        return Robolectric.buildActivity(DetalhesCorridaActivity.class, detalhes).setup();
    }

    /** A acao encerra a tela, que abre a principal; o Android destroi a encerrada. */
    static ActivityController<MainTaxistaActivity> principal(ActivityController<? extends Activity> tela, Runnable acao) throws Exception {
        // Drains every intent started earlier, so the one read next is the one started by the
        // action.
        while (shadowOf(tela.get()).getNextStartedActivity() != null) { } // as telas abertas antes ficam para tras
        acao.run();
        Intent intent = proximaActivity(tela.get(), MainTaxistaActivity.class);
        // The finished screen is also destroyed, as Android would do.
        tela.pause().stop().destroy();
        return Robolectric.buildActivity(MainTaxistaActivity.class, intent).setup();
    }

    /** O slide registra o proximo passo; o rotulo passa ao seguinte (0: abre o painel do valor). */
    private static void deslizar(Activity det, int rotulo) throws Exception {
        ServidorDeTeste.deslizar(det.findViewById(R.id.seekRegistro));
        aguardar(() -> rotulo == 0 ? det.findViewById(R.id.layValorCorrida).getVisibility() == View.VISIBLE
                : texto(det, R.id.txtRegistro).equals(det.getString(rotulo)));
    }

    private static String rota(Activity det) {
        det.findViewById(R.id.btnRota).performClick();
        // Reading the next started intent also removes it from the queue.
        return shadowOf(det).getNextStartedActivity().getDataString();
    }

    @Test
    public void chegadaEmbarqueTaximetroValorEAutorizacao() throws Exception {
        ServidorDeTeste.iniciar();
        Intent inicio = ServidorDeTeste.logar();
        String id = ServidorDespacho.novaSolicitacao(Map.of("endereco_partida", "Av. Presidente Vargas, 800", "lat_partida", "-1.4527",
                "lng_partida", "-48.4935", "perc_desconto", "10", "lat_desejado", "-1.446", "lng_desejado", "-48.488",
                "nome_passageiro", "Ana Souza", "observacao", "Portao azul", "aviso_taxista", "Leva mala", "oferecida_a", "1"));
        posicionar(-1.4600, -48.4900);
        ServidorDeTeste.iniciarPolling();
        ActivityController<DetalhesCorridaActivity> tela = aceitar(Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup(), id);
        Activity det = tela.get();
        aguardar(() -> texto(det, R.id.txtPrevisaoDistancia).equals("900 m (2 min)")); // a estimativa ate o passageiro vem do status
        assertEquals("ANA SOUZA|Av. Presidente Vargas, 800|Dinheiro (10% de desconto)|Portao azul|Leva mala", texto(det, R.id.txtNome) + "|"
                + texto(det, R.id.txtEndereco) + "|" + texto(det, R.id.txtPagamento) + "|" + texto(det, R.id.txtObs) + "|" + texto(det, R.id.txtNota));
        // Coordinates go into the route with six decimals: -1.4527 becomes -1.452700.
        assertTrue(rota(det).contains("-1.452700,-48.493500"));

        posicionar(-1.4530, -48.4937); // perto da partida: o app registra A sozinho, e o slide segue com C
        aguardar(() -> corrida(id, "registros").contains("\"A\""));
        push(id);
        // The local register must reach "A" before the slide, because the slide label used next
        // depends on it.
        aguardar(() -> "A".equals(SolicitacaoSetupObj.carregar(det).getRegistroCorrida().getRegistro()));
        deslizar(det, R.string.passageiroEntrouVeiculo);
        aguardar(() -> "C".equals(SolicitacaoSetupObj.carregar(det).getRegistroCorrida().getRegistro())); // o rotulo de A e o de C sao o mesmo
        deslizar(det, R.string.finalizarCorrida);
        // The server must have A, C and E in that order.
        assertTrue(corrida(id, "registros").matches(".*\"A\".*\"C\".*\"E\".*"));
        assertEquals(View.VISIBLE, det.findViewById(R.id.layTaximetro).getVisibility());
        // com o Waze e o Google Maps instalados e o Google Maps escolhido nas preferencias, a rota abre nele sem perguntar
        ShadowPackageManager pm = shadowOf(det.getPackageManager());
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        pm.installPackage(waze);
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Navegacao");
        pm.addActivityIfNotPresent(maps);
        IntentFilter navegacao = new IntentFilter(Intent.ACTION_VIEW);
        navegacao.addCategory(Intent.CATEGORY_DEFAULT);
        navegacao.addDataScheme("google.navigation");
        pm.addIntentFilterForActivity(maps, navegacao);
        PreferenceManager.getDefaultSharedPreferences(det).edit().putString("pref_default_map_route", "2").commit();
        // With the preference set, the route is a direct navigation intent to the destination
        // instead of a chooser.
        assertEquals("google.navigation:q=-1.446000,-48.488000", rota(det));
        for (int i = 1; i <= 5; i++) {
            // 0.005 degrees of latitude is about 555 m; 4 × 555 m = 2.22 km, and 5.20 + 2.22 ×
            // 2.90 = 11.638, shown as R$ 11,64.
            posicionar(-1.4530 + i * 0.005, -48.4937, i * 30, 18); // 555 m a cada 30 s: 4 trechos; 5,20 + 2,22 km x 2,90
        }
        aguardar(() -> texto(det, R.id.txtDistancia).equals("2.22 Km") && texto(det, R.id.txtTaximetro).equals("R$ 11,64"));
        deslizar(det, 0);
        // 10% of 11.64 is 1.164, shown as -1,16; 11.64 − 1.16 = 10.48.
        assertEquals("R$ 11,64|R$ -1,16|R$ 10,48", texto(det, R.id.txtValorTaximetroValue) + "|"
                + texto(det, R.id.txtDescontoValue) + "|" + texto(det, R.id.txtValorTotalValue));
        // Created before leaving this ride, so it is ready to be offered once the main screen
        // returns.
        String id2 = ServidorDespacho.novaSolicitacao(Map.of("endereco_partida", "Rua dos Mundurucus, 1500", "nome_passageiro", "Luiza Costa",
                "tipo_pagamento", "V", "empresa_id", "1", "tipo_taximetro", "F", "oferecida_a", "1"));
        ActivityController<MainTaxistaActivity> main = principal(tela, () -> det.findViewById(R.id.btnEnviarValor).performClick());
        // Values come back as JSON text, so strings keep their quotes; the typed comma value is
        // stored as 10.48.
        assertEquals("\"F\" \"10.48\"", corrida(id, "status") + " " + corrida(id, "valor_corrida"));
        // Sending the value sets the taxista's stored status back to free.
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(det).getStatus());

        // a seguinte, de empresa e taximetro comum: o taxista digita um valor baixo e o confirma; segue a autorizacao
        ActivityController<DetalhesCorridaActivity> tela2 = aceitar(main, id2);
        DetalhesCorridaActivity det2 = tela2.get();
        deslizar(det2, R.string.passageiroEntrouVeiculo);
        deslizar(det2, R.string.finalizarCorrida);
        // girado o aparelho, o Android refaz a tela: o relogio do taximetro da antiga para, e a nova segue a corrida
        Thread relogio = det2.relogioTaximetro;
        det2 = tela2.recreate().get();
        // Waits up to 5 s for the old clock to end; if it is still running, the assert fails.
        relogio.join(5000);
        assertFalse(relogio.isAlive());
        deslizar(det2, 0);
        ((EditText) det2.findViewById(R.id.edtValorCorrida)).setText("2,50");
        det2.findViewById(R.id.btnEnviarValor).performClick();
        assertEquals(det2.getString(R.string.confirmarValorBaixo, "R$ 2,50"), ServidorDeTeste.mensagemDoAviso(null));
        // Confirming closes the details and opens the main screen, which must then open the
        // authorization screen.
        proximaActivity(principal(tela2, () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick())
                .get(), AutorizacaoActivity.class);
        // The typed "2,50" reaches the server as "2.50".
        assertEquals("\"2.50\"", corrida(id2, "valor_corrida"));
    }
}
