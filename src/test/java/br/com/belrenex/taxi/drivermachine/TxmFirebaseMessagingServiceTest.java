package br.com.belrenex.taxi.drivermachine;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import stubs.server.ServidorDespacho;

/** Os pushes do Firebase: token novo, conversa e push vencido deslogado; pedido de log, aviso e configuracao logado. */
@RunWith(RobolectricTestRunner.class)
public class TxmFirebaseMessagingServiceTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /** O Firebase entrega ao servico do app um push com estes dados. */
    private static void push(String... dados) {
        Intent intent = new Intent();
        // Arguments go in key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < dados.length; i += 2) intent.putExtra(dados[i], dados[i + 1]);
        Robolectric.buildService(TxmFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Runs the work the service posted to the main thread before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String notificacao(Application app, int id) {
        // Returns null when no notification has this id.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    /** Ha um dialogo aberto com esta mensagem. */
    private static boolean aviso(String mensagem) {
        // Checks every dialog shown so far, not only the latest, but only one still showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && mensagem.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()));
    }

    private static JsonObject servidor(String lista, int i) {
        // Looks up by position in the list, not by id; index 4 is the fifth entry.
        return ServidorDespacho.estado().getAsJsonArray(lista).get(i).getAsJsonObject();
    }

    @Test
    public void tokenConversaLogAvisoEConfiguracao() throws Exception {
        Application app = ServidorDeTeste.iniciar();
        push("token", "token-novo");
        assertEquals("token-novo", ConfiguracaoObj.carregar(app).getRegistroServidor().getToken());

        // deslogado: o push vencido e descartado; a mensagem da central vira notificacao
        push("pid", "17", "cid", "1", "sq", "3", "au", "Central", "message", "Transito livre.", "expiration", "2020-01-01 00:00:00");
        // The expiration date is past, so no notification 2 is posted.
        assertNull(notificacao(app, 2));
        push("pid", "17", "cid", "1", "sq", "3", "au", "Central", "message", "Transito livre.");
        // The notification text is "author: message".
        assertEquals("Central: Transito livre.", notificacao(app, 2));

        Intent inicio = ServidorDeTeste.logar();
        // The token stored before login is sent with the login.
        assertEquals("token-novo", servidor("taxistas", 0).get("user_id").getAsString());

        // a central pede o log da corrida 5
        push("pid", "120", "sid", "5");
        aguardar(() -> servidor("solicitacoes", 4).has("trajeto_gpx"));

        // aviso sem tela aberta: fica guardado e a tela principal o mostra
        push("pid", "18", "message", "Seus documentos vencem amanha.");
        // No screen was open, so the app itself started the main screen.
        Intent frente = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTaxistaActivity.class.getName(), frente.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, frente).setup().get();
        aguardar(() -> aviso("Seus documentos vencem amanha."));

        // aviso com a tela aberta
        push("pid", "18", "message", "Reuniao na central as 18h.");
        aguardar(() -> aviso("Reuniao na central as 18h."));

        // a configuracao mudou na central: o app a busca de novo
        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(main);
        // Cleared first, so only a new fetch can bring the expected name back.
        config.setNomeCidadeBandeira("");
        push("pid", "115");
        aguardar(() -> "Belém".equals(config.getNomeCidadeBandeira()));
    }
}
