/*
 * Feeds synthetic GPS fixes to TrajetoManager for a ride stored in the app's preferences and
 * checks the distance, encoded path, filtered position and GPX log it yields. Each test sets the
 * ride's id and status through corrida before fetching the manager, then adds fixes from posicao
 * ten seconds apart.
 */
package br.com.belrenex.taxi.drivermachine.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;

import com.google.maps.android.PolyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrajetoManagerTest {

    /**
     * Fixed start time in epoch milliseconds, so every run builds the same fix timestamps.
     */
    private static final long INICIO = 1700000000000L;

    /**
     * Resets the stored ride first, so no id or status from an earlier test remains, and sets both
     * before getInstance is called.
     */
    private TrajetoManager corrida(String id, StatusSolicitacaoEnum status) {
        Context ctx = RuntimeEnvironment.getApplication();
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.reset(ctx);
        sol.getSolicitacao().setId(id);
        sol.getSolicitacao().getStatusSolicitacao().setStatus(status.getData());
        return TrajetoManager.getInstance(ctx);
    }

    /**
     * The second constructor argument is the latitude, as the getLatitude check in the resume test
     * shows; i spaces fixes by 10 s, so i = 3 gives INICIO + 30000.
     */
    private GPSDataObj posicao(int i, double latitude, float velocidade, float acuracia) {
        GPSDataObj gps = new GPSDataObj(-43.2, latitude);
        gps.setVelocidade(velocidade);
        gps.setAcuracia(acuracia);
        gps.setQuando(INICIO + i * 10000L);
        return gps;
    }

    // 11 posições a 0,001 grau de latitude uma da outra: 10 trechos de cerca de 111 m
    private void percorrerReta(TrajetoManager manager) {
        for (int i = 0; i <= 10; i++) {
            manager.addPosition(posicao(i, -22.9 + i * 0.001, 11f, 5f));
        }
    }

    @Test
    public void corridaEmAndamentoSomaADistanciaDasPosicoes() {
        TrajetoManager manager = corrida("101", StatusSolicitacaoEnum.EM_ANDAMENTO);
        percorrerReta(manager);

        // Ten steps of 0.001 degree, about 111.2 m each, give about 1112 m; the 15 m tolerance
        // leaves room for the filtering.
        assertEquals(1112, manager.getTrajetoEmAndamento().getDistanciaPercorrida(), 15);
        assertEquals(0, manager.getTrajetoAceito().getDistanciaPercorrida(), 0);
        assertEquals(11, PolyUtil.decode(manager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO)).size());
        // The last fix is at -22.9 + 10 × 0.001 = -22.89.
        assertEquals(-22.89, manager.getCurrentKalmanLocation().getLatitude(), 0.0001);
    }

    // Posições a cerca de 3 m uma da outra, indo e voltando, com acurácia de 20 m
    @Test
    public void oscilacaoDentroDaAcuraciaNaoSomaDistancia() {
        TrajetoManager manager = corrida("102", StatusSolicitacaoEnum.ACEITO);
        for (int i = 0; i <= 10; i++) {
            // i % 2 switches between -22.9 and -22.89997, a jump of 0.00003 degree or about 3.3 m,
            // well inside the 20 m accuracy.
            manager.addPosition(posicao(i, -22.9 + (i % 2) * 0.00003, 0.5f, 20f));
        }

        assertEquals(0, manager.getTrajetoAceito().getDistanciaPercorrida(), 0);
    }

    @Test
    public void semCorridaAceitaAsPosicoesSaoIgnoradas() {
        TrajetoManager manager = corrida("103", StatusSolicitacaoEnum.PENDENTE);
        percorrerReta(manager);

        // With the ride PENDENTE no fix is kept: no filtered position, no distance and no log.
        assertNull(manager.getCurrentKalmanLocation());
        assertEquals(0, manager.getTrajetoEmAndamento().getDistanciaPercorrida(), 0);
        assertNull(manager.getLogCorrida("103"));
    }

    // O app reaberto no meio da corrida monta o trajeto de novo a partir das preferências
    @Test
    public void trajetoRetomadoComecaDaUltimaPosicaoSalvaComAVelocidadeDela() {
        TrajetoManager manager = corrida("105", StatusSolicitacaoEnum.EM_ANDAMENTO);
        manager.addPosition(posicao(0, -22.9, 12.5f, 5f));

        // A fresh TrajetoCorrida for the same id and status must rebuild its start from what
        // addPosition saved in preferences.
        TrajetoCorrida retomado = new TrajetoCorrida("105", StatusSolicitacaoEnum.EM_ANDAMENTO, RuntimeEnvironment.getApplication());
        GPSDataObj inicio = retomado.getLastKalmanPosition();
        assertNotNull(inicio);
        assertEquals(-22.9, inicio.getLatitude(), 1e-6);
        assertEquals(12.5f, inicio.getVelocidade(), 0);
    }

    @Test
    public void logDaCorridaTrazCadaPosicaoEmGpxELimparZeraOTrajeto() {
        TrajetoManager manager = corrida("104", StatusSolicitacaoEnum.EM_ANDAMENTO);
        percorrerReta(manager);

        String log = manager.getLogCorrida("104");
        // Splitting on the tag gives one piece more than there are tags, so 12 pieces mean 11
        // track points.
        assertEquals(11, log.split("<trkpt ").length - 1);

        manager.limparTrajeto("104");
        assertEquals(0, manager.getTrajetoEmAndamento().getDistanciaPercorrida(), 0);
    }
}
