/*
 * Accepts rides from ServidorDespacho and ends each one without finishing it. In the first, the
 * driver cancels with the second listed reason, which must be stored on the ride, with the driver
 * free both in TaxiSetupObj and on the server. In the second, the server marks the ride as
 * cancelled by the passenger, and a push for it must bring back the main screen showing the
 * passenger's reason in a dialog. The aceitar and principal helpers from DetalhesCorridaTest carry
 * each ride from the main screen to its details and back.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.corrida;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.push;
import static br.com.belrenex.taxi.drivermachine.taxista.DetalhesCorridaTest.aceitar;
import static br.com.belrenex.taxi.drivermachine.taxista.DetalhesCorridaTest.principal;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import stubs.server.ServidorDespacho;

/** Corridas aceitas que nao chegam ao fim: o taxista cancela com um motivo; o passageiro cancela. */
@RunWith(RobolectricTestRunner.class)
public class CancelamentoCorridaTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /**
     * Creates a request on ServidorDespacho with a fixed departure and the given passenger name,
     * and returns its id; Map.of throws on a null name.
     */
    private static String pedir(String passageiro) {
        return ServidorDespacho.novaSolicitacao(Map.of("endereco_partida", "Praça da República", "lat_partida", "-1.453", "lng_partida", "-48.492",
                "nome_passageiro", passageiro, "oferecida_a", "1"));
    }

    @Test
    public void taxistaCancelaComMotivoEPassageiroCancela() throws Exception {
        ServidorDeTeste.iniciar();
        Intent inicio = ServidorDeTeste.logar();
        String id = pedir("Pedro Alves");
        ServidorDeTeste.iniciarPolling();
        ActivityController<DetalhesCorridaActivity> tela = aceitar(Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup(), id);
        Activity det = tela.get();

        det.findViewById(R.id.btnCancelar).performClick();
        // The condition needs both the dialog and its list view, not only the dialog.
        aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list) != null);
        AlertDialog motivos = ShadowAlertDialog.getLatestAlertDialog();
        ListView lista = motivos.findViewById(R.id.list);
        assertEquals("3 Endereço não encontrado", lista.getCount() + " " + lista.getItemAtPosition(1));
        // Row 1 is stored as motivo_cancelamento_id 2, as the assertion below shows.
        lista.performItemClick(null, 1, 1);
        // Created before confirming, so the next ride already exists when the main screen returns.
        String id2 = pedir("Carlos Lima"); // a proxima corrida
        ActivityController<MainTaxistaActivity> main = principal(tela, () -> motivos.findViewById(R.id.btnOK).performClick());
        assertEquals("\"C\" \"2\"", corrida(id, "status") + " " + corrida(id, "motivo_cancelamento_id"));
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(det).getStatus());
        assertEquals("\"L\"", ServidorDespacho.estado().getAsJsonArray("taxistas").get(0).getAsJsonObject().get("status") + "");

        // o passageiro da corrida seguinte desiste: o app sabe pelo status da corrida, e a tela principal o avisa
        ActivityController<DetalhesCorridaActivity> tela2 = aceitar(main, id2);
        Activity main2 = principal(tela2, () -> {
            ServidorDespacho.cancelarPeloCliente(id2, "11");
            push(id2);
        }).get();
        // The expected text is formatted from the same string resource with the reason text, so it
        // follows the app's translation.
        String aviso = main2.getString(R.string.msgCancelamentoPassageiro, "Desisti da corrida");
        aguardar(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && aviso.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
    }
}
