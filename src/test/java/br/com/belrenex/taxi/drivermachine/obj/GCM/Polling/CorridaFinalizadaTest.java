package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.servidor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.belrenex.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import stubs.server.ServidorDespacho;

/** Depois da corrida finalizada, o servico em segundo plano envia o endereco de destino e a distancia do trajeto gravado no servidor. */
@RunWith(RobolectricTestRunner.class)
public class CorridaFinalizadaTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    private static JsonObject corrida(String id) {
        // Throws if the id is not in the server state.
        return ServidorDespacho.estado().getAsJsonArray("solicitacoes").asList().stream().map(e -> e.getAsJsonObject())
                .filter(s -> s.get("id").getAsString().equals(id)).findFirst().get();
    }

    /** Uma corrida do joao, com o passageiro a bordo desde a partida e o trajeto ate (lat, lng) gravado no servidor, finalizada no app. */
    private static String finalizar(Intent inicio, double lat, double lng) throws Exception {
        // A ride already assigned to driver 1 (status A).
        String id = ServidorDespacho.novaSolicitacao(Map.of("status", "A", "taxista_id", "1", "endereco_partida", "Av. Presidente Vargas, 800",
                "lat_partida", "-1.4527", "lng_partida", "-48.4935", "nome_passageiro", "Ana Souza"));
        // registro=E at the departure point puts the passenger on board from the start.
        servidor("solicitacao/registroCorrida?taxista_id=1&id=" + id + "&registro=E&lat=-1.4527&lng=-48.4935");
        // Server and GPS both place the car at the destination before the main screen opens.
        servidor("taxi/posicao?taxista_id=1&lat=" + lat + "&lng=" + lng);
        ServidorDeTeste.posicionar(lat, lng);

        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup().get();
        // The main screen opens the ride details on its own.
        Activity det = Robolectric.buildActivity(DetalhesCorridaActivity.class, proximaActivity(main, DetalhesCorridaActivity.class)).setup().get();
        ((SeekBar) det.findViewById(R.id.seekRegistro)).setProgress(90);
        // Moving the bar to 90 makes the app ask for the fare; the test waits for that panel.
        aguardar(() -> det.findViewById(R.id.layValorCorrida).getVisibility() == View.VISIBLE);
        det.findViewById(R.id.btnEnviarValor).performClick();
        proximaActivity(det, MainTaxistaActivity.class);
        // After the fare is sent, the ride must be finalized (F) on the server.
        assertEquals("F", corrida(id).get("status").getAsString());

        // Exactly one finalization service must have been started for this ride.
        assertEquals(1, ServidorDeTeste.rodarServicosIniciados(TaxiFinalizacaoCorridaAndroidService.class));
        Thread.sleep(4000); // o servico espera antes de comecar
        aguardar(() -> corrida(id).has("endereco_destino"));
        return id;
    }

    @Test
    public void destinoDoLugarMaisProximoEDistanciaDoTrajeto() throws Exception {
        ServidorDeTeste.iniciar();
        Intent inicio = ServidorDeTeste.logar();
        // a 60 m do lugar da Av. Visconde de Souza Franco: o endereco, o bairro e a cidade dele
        String id = finalizar(inicio, -1.4455, -48.4878);
        JsonObject s = corrida(id);
        assertEquals("Av. Visconde de Souza Franco, 776 - Reduto, Belém - PA, 66053-000 | Reduto | Belém | PA", s.get("endereco_destino").getAsString()
                + " | " + s.get("bairro_destino").getAsString() + " | " + s.get("cidade_destino").getAsString() + " | " + s.get("uf_destino").getAsString());
        aguardar(() -> corrida(id).has("distancia"));
        // The tolerance is 0.001 km, that is 1 m either way.
        assertEquals(1.021, corrida(id).get("distancia").getAsDouble(), 0.001); // km de (-1.4527, -48.4935) a (-1.4455, -48.4878)

        // longe de todo lugar: vai o aviso com a posicao
        String longe = finalizar(inicio, -1.4300, -48.4700);
        // The coordinates reach the message as strings, for example -1.43 and -48.47.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tripaddressfinshingerror, "-1.43", "-48.47"),
                corrida(longe).get("endereco_destino").getAsString());
    }
}
