package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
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

    private static void servidor(String caminho) throws Exception {
        new java.net.URL("http://127.0.0.1:" + ServidorDeTeste.PORTA + "/" + caminho).openStream().close();
    }

    private static JsonObject corrida(String id) {
        return ServidorDespacho.estado().getAsJsonArray("solicitacoes").asList().stream().map(e -> e.getAsJsonObject())
                .filter(s -> s.get("id").getAsString().equals(id)).findFirst().get();
    }

    @Test
    public void destinoEDistanciaDoTrajeto() throws Exception {
        ServidorDeTeste.iniciar();
        Intent inicio = ServidorDeTeste.logar();
        // uma corrida do joao, com o passageiro a bordo desde a partida e o trajeto ate o destino gravado no servidor
        String id = ServidorDespacho.novaSolicitacao(Map.of("status", "A", "taxista_id", "1", "endereco_partida", "Av. Presidente Vargas, 800",
                "lat_partida", "-1.4527", "lng_partida", "-48.4935", "nome_passageiro", "Ana Souza"));
        servidor("solicitacao/registroCorrida?taxista_id=1&id=" + id + "&registro=E&lat=-1.4527&lng=-48.4935");
        servidor("taxi/posicao?taxista_id=1&lat=-1.4460&lng=-48.4880");
        ServidorDeTeste.posicionar(-1.4460, -48.4880);

        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup().get();
        Activity det = Robolectric.buildActivity(DetalhesCorridaActivity.class, proximaActivity(main, DetalhesCorridaActivity.class)).setup().get();
        ((SeekBar) det.findViewById(R.id.seekRegistro)).setProgress(90);
        aguardar(() -> det.findViewById(R.id.layValorCorrida).getVisibility() == View.VISIBLE);
        det.findViewById(R.id.btnEnviarValor).performClick();
        proximaActivity(det, MainTaxistaActivity.class);
        assertEquals("F", corrida(id).get("status").getAsString());

        assertEquals(1, ServidorDeTeste.rodarServicosIniciados(TaxiFinalizacaoCorridaAndroidService.class));
        Thread.sleep(4000); // o servico espera antes de comecar
        aguardar(() -> corrida(id).has("endereco_destino")); // sem geocodificacao, vai o aviso com a posicao
        assertEquals(det.getString(R.string.tripaddressfinshingerror, "-1.446", "-48.488"), corrida(id).get("endereco_destino").getAsString());
        aguardar(() -> corrida(id).has("distancia"));
        assertEquals(0.964, corrida(id).get("distancia").getAsDouble(), 0.001); // km de (-1.4527, -48.4935) a (-1.446, -48.488)
    }
}
