/*
 * Drives the Firebase messaging service with hand-built push extras while the logged-in ride list
 * screen is open, and checks what each push changes. A push carrying only support-point keys must
 * rewrite the header before push returns. A ride event sent while the screen is paused must post a
 * notification, start MainTaxistaActivity and leave a popup ride in CorridasDisponiveisService. A
 * pending ride is then accepted and every screen stopped, the ride is cancelled on
 * ServidorDespacho, and the next ride push must start MainTaxistaActivity in a new task.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.TxmFirebaseMessagingService;
import br.com.belrenex.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.belrenex.taxi.drivermachine.taxista.CorridasActivity;
import br.com.belrenex.taxi.drivermachine.taxista.CorridasDetalheActivity;
import br.com.belrenex.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;

/** Pushes logado: o ponto de apoio atualiza o cabecalho; o evento de corrida (tp 1) consulta o servidor na hora e notifica. */
@RunWith(RobolectricTestRunner.class)
public class PushCorridaTest {

    /**
     * Set by the test once polling starts; tearDown destroys it before stopping the test server.
     */
    private ControlPollingService polling;

    @After
    public void tearDown() {
        polling.onDestroy();
        ServidorDeTeste.parar();
    }

    /**
     * Arguments are key, value pairs turned into string extras, so an odd count throws at dados[i
     * + 1]; for example push("pid", "16", "pf", "1") adds two extras. The service is created and
     * sent one start command, then the main looper is idled so work it posted runs before the
     * caller asserts.
     */
    private static void push(String... dados) {
        Intent intent = new Intent();
        for (int i = 0; i < dados.length; i += 2) intent.putExtra(dados[i], dados[i + 1]);
        Robolectric.buildService(TxmFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pontoDeApoioEEventoDeCorrida() throws Exception {
        Application app = ServidorDeTeste.iniciar();
        ServidorDeTeste.logar();
        ServidorDeTeste.posicionar(-1.4530, -48.4940); // na area Centro
        polling = ServidorDeTeste.iniciarPolling();
        ActivityController<CorridasActivity> tela = Robolectric.buildActivity(CorridasActivity.class).setup();
        Activity corridas = tela.get();
        aguardar(() -> texto(corridas, R.id.txtPontoApoioNome).equals("Centro"));

        // The assertions follow with no aguardar, so the header must already be updated by the
        // looper idle inside push.
        push("pid", "16", "pa", "Estação das Docas", "pf", "1");
        assertEquals("Estação das Docas", texto(corridas, R.id.txtPontoApoioNome));
        // The pf value "1" is shown as the ordinal "1º".
        assertEquals("1º", texto(corridas, R.id.txtPontoApoioFila));

        // com o app em segundo plano, um evento de corrida: notificacao, e as corridas disponiveis consultadas na hora
        tela.pause();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and the later peek sees only activities started by the ride push.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        push("pid", "1", "tp", "1", "id", "1", "st", "C", "message", "O passageiro cancelou a corrida.");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("O passageiro cancelou a corrida.", n.extras.getString(Notification.EXTRA_TEXT));
        // The activity may start after push returns, so the condition peeks without consuming, and
        // the next line takes the intent.
        aguardar(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista());

        // de volta a lista, a pendente aceita; o app vai para segundo plano antes de a tela da corrida abrir
        tela.resume();
        ListView lista = corridas.findViewById(R.id.listaCorridas);
        corridas.findViewById(R.id.txtTabPendentes).performClick();
        aguardar(() -> lista.getVisibility() == android.view.View.VISIBLE && lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
        lista.performItemClick(null, 0, 0);
        ActivityController<CorridasDetalheActivity> pend = Robolectric.buildActivity(CorridasDetalheActivity.class,
                ServidorDeTeste.proximaActivity(corridas, CorridasDetalheActivity.class)).setup();
        ServidorDeTeste.deslizar(pend.get().findViewById(R.id.seekAceitar));
        // The details screen is only expected here and never built, so no screen of the app is
        // left in the foreground.
        ServidorDeTeste.proximaActivity(pend.get(), DetalhesCorridaActivity.class);
        pend.pause().stop();
        tela.pause().stop();
        while (shadowOf(app).getNextStartedActivity() != null) { }

        // o passageiro cancela: o status da corrida traz o app para a tela principal
        stubs.server.ServidorDespacho.cancelarPeloCliente("3", "11");
        push("pid", "1", "tp", "1", "id", "3", "st", "C", "message", "O passageiro cancelou a corrida.");
        // (fora de uma activity o Android so a abre numa tarefa nova)
        aguardar(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent principal = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTaxistaActivity.class.getName(), principal.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_NEW_TASK keeps only that bit, so the assertion passes
        // whenever the flag is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, principal.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
