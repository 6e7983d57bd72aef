package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.mensagemDoAviso;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import stubs.server.ServidorDespacho;

/** A tela principal: livre/ocupado, estatisticas do dia, desconto maximo e a oferta de corrida (rejeitada, perdida, aceita). */
@RunWith(RobolectricTestRunner.class)
public class MainTaxistaTest {

    private Activity main;

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    private String texto(int... ids) {
        StringBuilder s = new StringBuilder();
        // Texts are joined with single spaces, so expected strings must match those spaces
        // exactly.
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) main.findViewById(id)).getText());
        return s.toString();
    }

    private static String noServidor(String lista, int i, String campo) {
        // String.valueOf of a JSON element keeps string quotes, so callers compare with "\"O\"",
        // and a missing field reads as "null".
        return String.valueOf(ServidorDespacho.estado().getAsJsonArray(lista).get(i).getAsJsonObject().get(campo));
    }

    /** Toca a view (a barra: desliza) e devolve o dialogo anterior. */
    private AlertDialog tocar(int id) {
        // Returns the dialog that was newest before the tap, so the caller can tell it apart from
        // the one the tap opens.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        View v = main.findViewById(id);
        // A SeekBar cannot be clicked, so it is slid instead.
        if (v instanceof android.widget.SeekBar) ServidorDeTeste.deslizar((android.widget.SeekBar) v);
        else v.performClick();
        return antes;
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void statusEstatisticasDescontoEOfertaDeCorrida() throws Exception {
        ServidorDeTeste.iniciar();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ServidorDeTeste.posicionar(-1.4500, -48.4900);
        ActivityController<MainTaxistaActivity> semRede = Robolectric.buildActivity(MainTaxistaActivity.class, ServidorDeTeste.logar()).setup();
        main = semRede.get();

        // sem o servidor, a mudanca de status falha e o botao volta
        aguardar(() -> main.findViewById(R.id.imgMainBotao).isClickable());
        ServidorDespacho.stop();
        assertTrue(mensagemDoAviso(tocar(R.id.tgButton)).startsWith(main.getString(R.string.internetNOK)));
        // A failed status change must leave the toggle unchecked.
        assertFalse(((CompoundButton) main.findViewById(R.id.tgButton)).isChecked());
        // o desconto tambem falha; as novas tentativas esperam 2 s cada sem prender a tela
        tocar(R.id.layDescontoMaximo);
        AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        org.robolectric.Shadows.shadowOf(escolha).clickOnItem(1);
        ok();
        // A one-element array lets the lambda update the value.
        long[] maiorEspera = {0};
        aguardar(() -> {
            // Real time passes, so the app's 2 s retry delays actually expire between checks.
            android.os.SystemClock.sleep(500); // o tempo passa como no aparelho
            long t = System.currentTimeMillis();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            maiorEspera[0] = Math.max(maiorEspera[0], System.currentTimeMillis() - t);
            // Waits for a new dialog that is showing and is not a progress dialog, which would be
            // the retry spinner.
            return ShadowAlertDialog.getLatestAlertDialog() != escolha && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
        });
        assertTrue(mensagemDoAviso(escolha).startsWith(main.getString(R.string.internetNOK)));
        // Every idle returned in under 1 s, so no 2 s retry waited on the main thread.
        assertTrue(maiorEspera[0] < 1000);
        semRede.pause().stop().destroy();
        // The restarted server starts from its initial state, which is why the taxista logs in
        // again.
        ServidorDespacho.start(ServidorDeTeste.PORTA); // volta com o estado inicial: o taxista entra de novo

        android.content.Intent inicio = ServidorDeTeste.logar();
        ControlPollingService polling = ServidorDeTeste.iniciarPolling();
        main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup().get();

        // estatisticas: as duas corridas finalizadas do joao (valor, por pagamento, media), as horas, os dois taxistas ativos;
        // com a mensagem nao lida a tela nao as pede ao abrir, e sim quando a primeira oferta passa os seus 20 s sem resposta
        aguardar(60, () -> texto(R.id.txtQtdCorridas).equals("2"));
        assertEquals("R$ 64,70 4.5 2 0 min", texto(R.id.txtValorCorridas, R.id.txtMediaAvaliacoes, R.id.txtTaxistasAtivos, R.id.txtHoras));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.layValorPagamento)).getChildCount());

        // a oferta da corrida 1; rejeitada, nao volta
        View card = main.findViewById(R.id.layAceitarCorrida);
        aguardar(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("1 Av. Presidente Vargas, 800 - Campina 490 m Dinheiro", texto(R.id.os, R.id.corridaEndereco, R.id.txtPrevisaoDistancia, R.id.txtPagamento));
        // The countdown shows only digits in parentheses; its value depends on timing.
        assertTrue(texto(R.id.txtCountdown).matches("\\(\\d+\\)"));
        tocar(R.id.seekRejeitar);
        aguardar(() -> "[\"1\"]".equals(noServidor("solicitacoes", 0, "rejeitada_por")));
        // Forces a poll so the next offer shows at once.
        polling.callServiceSolicitacaoNow();
        aguardar(() -> card.getVisibility() == View.VISIBLE && texto(R.id.os).equals("2"));

        // a Maria aceita a corrida 2 antes: o joao a perde e ve a mensagem do servidor
        ServidorDeTeste.servidor("solicitacao/aceitar?taxista_id=2&id=2");
        assertEquals("Esta corrida já foi aceita por outro taxista.", mensagemDoAviso(tocar(R.id.seekAceitar)));
        // Read again below: the next accept waits until 5 s after this time.
        long perdida = System.currentTimeMillis(); // depois do toque: o app conta os 5 s a partir do envio do aceite
        ok();

        // ocupado e livre pelo rodape; com a confirmacao ligada, pergunta antes. A Maria saiu: o status conta um taxista ativo
        ServidorDeTeste.servidor("taxista/logout?id=2");
        tocar(R.id.tgButton);
        // Waits for both the server status and the active-taxista count, which drops to 1 after
        // the other taxista's logout.
        aguardar(() -> "\"O\"".equals(noServidor("taxistas", 0, "status")) && texto(R.id.txtTaxistasAtivos).equals("1"));
        // Turned on directly in stored configuration, so only the next status change asks for
        // confirmation.
        ConfiguracaoTaxistaSetupObj.carregar(main).setConfirma_mudanca_status_taxi(true);
        assertEquals(main.getString(R.string.confirmaMudancaStatusParaLivre), mensagemDoAviso(tocar(R.id.tgButton)));
        ok();
        aguardar(() -> "\"L\"".equals(noServidor("taxistas", 0, "status")));
        assertFalse(((CompoundButton) main.findViewById(R.id.tgButton)).isChecked());

        // desconto maximo de 5%
        tocar(R.id.layDescontoMaximo);
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ok();
        aguardar(() -> "5".equals(noServidor("taxistas", 0, "desconto_maximo")));
        // Item 1 of the discount list is expected to give 5%.
        assertEquals(main.getString(R.string.desconto_maximo_perc, 5), texto(R.id.txtPercDescontoMaximo));

        // um pedido novo chega pelo polling e e aceito (o app ignora um segundo aceite em menos de 5 s)
        String id = ServidorDespacho.novaSolicitacao(Map.of("endereco_partida", "Rua Aristides Lobo, 100", "lat_partida", "-1.455", "lng_partida", "-48.49"));
        polling.callServiceSolicitacaoNow();
        aguardar(() -> card.getVisibility() == View.VISIBLE && texto(R.id.os).equals(id) && System.currentTimeMillis() > perdida + 5000);
        tocar(R.id.seekAceitar);
        ServidorDeTeste.proximaActivity(main, DetalhesCorridaActivity.class);
        // The new request is expected at index 6 of the server's list, held by taxista "1".
        assertEquals("\"1\"", noServidor("solicitacoes", 6, "taxista_id"));
    }
}
