/*
 * Follows the driver's messages end to end against the test server: the conversation list with its
 * unread count, the read-only group conversation, loading older messages, sending typed and
 * ready-made texts, pushes read aloud or shown as notifications, and the chat tied to an accepted
 * ride. Pushes go through the Firebase messaging service, called directly with a built
 * RemoteMessage, after the same message is stored on the stub dispatch server. The tela helper
 * turns the conversation layout into one line per row so each state can be checked as a string.
 * All steps share the server state and the login intent, so they run in one test and in order.
 */
package br.com.belrenex.taxi.drivermachine.taxista.msgs;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.TxmFirebaseMessagingService;
import br.com.belrenex.taxi.drivermachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import stubs.server.ServidorDespacho;

/** Conversas e mensagens: lista, envio, mensagens prontas e anteriores, push de chat, voz, chat da corrida. */
@RunWith(RobolectricTestRunner.class)
public class MensagensTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /**
     * Casts the view found by id to TextView; the id must name a text view inside v.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A tela que a activity dada abriu, ja criada. */
    private static <T extends Activity> ActivityController<T> abrir(Activity de, Class<T> tela) throws Exception {
        return Robolectric.buildActivity(tela, proximaActivity(de, tela)).setup();
    }

    /** A conversa na tela: "#" data, "<" balao dos outros, ">" balao meu. */
    private static String tela(Activity m) {
        ViewGroup lay = m.findViewById(R.id.layMensagens);
        StringBuilder s = new StringBuilder();
        for (int i = 1; i < lay.getChildCount(); i++) {
            View v = lay.getChildAt(i);
            boolean data = v.findViewById(R.id.txtData) != null;
            if (v.getVisibility() == View.VISIBLE) s.append(data ? "#" + texto(v, R.id.txtData) : (v.findViewById(R.id.txtAutor) != null ? "<" : ">")
                    + texto(v, R.id.txtMensagem)).append('\n');
        }
        return s.toString();
    }

    /** A central escreve e o push de chat (pid 17) chega pelo servico do Firebase. */
    private static void push(String texto) {
        // Map.of is immutable, so it is copied into a HashMap before "sq" is added.
        Map<String, String> d = new HashMap<>(Map.of("pid", "17", "cid", "2", "tu", "1", "au", "Central", "tx", texto, "message", texto));
        // The message is stored on the stub server first, and the value enviarMensagem returns
        // goes into the push as "sq".
        d.put("sq", ServidorDespacho.enviarMensagem(Map.of("conversa_id", "2", "texto", texto)));
        // A created service instance receives the push directly, as the Firebase runtime would
        // hand it over.
        Robolectric.buildService(TxmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(d));
    }

    @Test
    public void conversasMensagensPushVozEChatDaCorrida() throws Exception {
        ServidorDeTeste.iniciar();
        Intent inicio = ServidorDeTeste.logar();
        // Twenty-one server messages for conversation 2; the unread badge in row 1 is expected to
        // read 22.
        for (int i = 1; i <= 21; i++) ServidorDespacho.enviarMensagem(Map.of("conversa_id", "2", "texto", "Aviso " + i));
        Activity config = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        config.findViewById(R.id.layMensagens).performClick();
        ActivityController<ConversasActivity> conversas = abrir(config, ConversasActivity.class);
        ListView lista = conversas.get().findViewById(R.id.listaConversas);
        aguardar(() -> lista.getAdapter() != null);
        // Row 1 is conversation 2; a null convertView inflates a fresh row to read the badge.
        assertEquals("22", texto(lista.getAdapter().getView(1, null, lista), R.id.txtNaoLidos)); // nao lidas

        // Row 0 is the group conversation, where the message box must be hidden.
        lista.performItemClick(null, 0, 0); // no grupo geral o taxista nao escreve
        ActivityController<MensagensActivity> grupo = abrir(conversas.get(), MensagensActivity.class);
        assertEquals(View.GONE, grupo.get().findViewById(R.id.layMensagem).getVisibility());
        // The group screen is fully torn down so it does not linger behind the next chat screen.
        grupo.pause().stop().destroy();

        lista.performItemClick(null, 1, 0);
        // peek leaves the intent in the queue for abrir to take, and keeps a copy to reopen the
        // same conversation later.
        Intent conversa = shadowOf(conversas.get()).peekNextStartedActivity();
        ActivityController<MensagensActivity> ctl = abrir(conversas.pause().get(), MensagensActivity.class);
        MensagensActivity m = ctl.get();
        // The first load must end at the newest message and must not yet contain the older one.
        aguardar(() -> tela(m).endsWith("<Aviso 21\n") && !tela(m).contains("João"));
        m.findViewById(R.id.btnMensagensMaisAntigas).performClick();
        // After loading older messages the top must be a date row, the older message, another date
        // row, then the first two notices; (?s).* accepts the rest including newlines.
        aguardar(() -> tela(m).matches("#04/06/2025\n<João, passe [^\n]*\n#[^\n]*\n<Aviso 1\n<Aviso 2\n(?s).*"));

        // texto vazio nao envia; o digitado e o pronto vao ao servidor
        ViewGroup lay = m.findViewById(R.id.layMensagens);
        // Each sent message adds two children to the layout, so one send gives n + 2 and two give
        // n + 4.
        int n = lay.getChildCount();
        // Clicking send with an empty box must add nothing, which the n + 2 wait below proves.
        m.findViewById(R.id.imgSend).performClick();
        ((EditText) m.findViewById(R.id.edtMensagem)).setText("Ja estou indo.");
        m.findViewById(R.id.imgSend).performClick();
        aguardar(() -> lay.getChildCount() == n + 2);
        m.findViewById(R.id.imgMsgPadrao).performClick();
        // Item 1 of the ready-message dialog is the text the final check expects.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        aguardar(() -> lay.getChildCount() == n + 4 && tela(m).endsWith("<Aviso 21\n>Ja estou indo.\n>Estou livre.\n"));

        // com a voz ligada, a mensagem que chega pelo push e lida em voz alta
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        m.findViewById(R.id.imgReaderConf).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never connects by itself, so the init callback is fired with SUCCESS
        // by hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // o motor de voz do Android conecta
        push("Pode vir.");
        aguardar(() -> tela(m).endsWith(">Estou livre.\n<Pode vir.\n"));
        // The pushed text must be both shown and spoken.
        assertEquals("Pode vir.", shadowOf(tts).getLastSpokenText());

        // reaberta, a conversa guarda o enviado; fora dela (sem "abrir as mensagens"), o push vira notificacao
        ctl.pause().stop().destroy();
        ActivityController<MensagensActivity> deNovo = Robolectric.buildActivity(MensagensActivity.class, conversa).setup();
        aguardar(() -> tela(deNovo.get()).contains(">Ja estou indo.\n>Estou livre.\n"));
        // Pausing leaves no conversation in the foreground, so the next push cannot go to a
        // visible chat.
        deNovo.pause();
        // commit writes synchronously, so the change is stored before the push arrives.
        PreferenceManager.getDefaultSharedPreferences(config).edit().putBoolean("pref_pop_message", false).commit();
        push("Obrigado.");
        NotificationManager nm = config.getSystemService(NotificationManager.class);
        // The notification is looked up under id 2; the wait covers its posting after the push.
        aguardar(() -> shadowOf(nm).getNotification(2) != null);
        // The notification text joins the author and the message with a colon.
        assertEquals("Central: Obrigado.", shadowOf(nm).getNotification(2).extras.getString("android.text"));

        // sem corrida, o chat da corrida nao vem: o texto enviado mesmo assim encerra a tela
        ActivityController<MensagensActivity> semConversa = Robolectric.buildActivity(MensagensActivity.class).setup();
        assertEquals("Conversa não disponível.", ServidorDeTeste.mensagemDoAviso(null));
        ((EditText) semConversa.get().findViewById(R.id.edtMensagem)).setText("Ja estou indo.");
        // Sending from that state closes the screen instead of sending.
        semConversa.get().findViewById(R.id.imgSend).performClick();
        assertTrue(semConversa.get().isFinishing());
        semConversa.pause().stop().destroy();

        // numa corrida aceita, o chat com o passageiro vem de mensagem/conversaSolicitacao
        String id = ServidorDespacho.novaSolicitacao(Map.of("nome_passageiro", "Ana", "lat_partida", "-1.4527", "lng_partida", "-48.4935", "oferecida_a", "1"));
        ServidorDespacho.enviarMensagem(Map.of("solicitacao_id", id, "texto", "Estou no portão."));
        // The driver is placed near the pickup point and polling is started so the main screen
        // receives the offer.
        ServidorDeTeste.posicionar(-1.46, -48.49);
        ServidorDeTeste.iniciarPolling();
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup().get();
        // The offer has arrived when the decor view shows its id in the os field.
        aguardar(() -> texto(main.getWindow().getDecorView(), R.id.os).equals(id));
        ((SeekBar) main.findViewById(R.id.seekAceitar)).setProgress(60);
        Activity det = abrir(main, DetalhesCorridaActivity.class).get();
        det.findViewById(R.id.btnMensagem).performClick();
        // The message button opens a dialog whose passenger button opens the ride chat.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPassageiro).performClick();
        Activity p = abrir(det, MensagensActivity.class).get();
        // The passenger message must be the last row of the ride chat.
        aguardar(() -> tela(p).endsWith("\n<Estou no portão.\n"));
    }
}
