package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.taxista.pa.ListaPAActivity;
import stubs.server.ServidorDespacho;

/** As listas de corridas (disponiveis, pendentes, programadas), o cabecalho do ponto de apoio e o detalhe, com o aceite. */
@RunWith(RobolectricTestRunner.class)
public class CorridasTest {

    private Activity corridas;

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /** Textos das views (ou V/- da visibilidade de layouts), separados por " | ". */
    private static String ver(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            View v = a.findViewById(id);
            // Any view that is not a TextView gives "V" only when VISIBLE; INVISIBLE and GONE both
            // give "-".
            s.append(s.length() > 0 ? " | " : "").append(v instanceof TextView ? ((TextView) v).getText() : v.getVisibility() == View.VISIBLE ? "V" : "-");
        }
        return s.toString();
    }

    /** Toca a aba e espera a sua lista, com tantas linhas (0: a mensagem no lugar da lista). */
    private void aba(int id, int linhas) throws Exception {
        ListView lista = corridas.findViewById(R.id.listaCorridas);
        // A new adapter is required, so the list shown before the tap cannot satisfy the wait by
        // itself.
        Object antes = lista.getAdapter();
        corridas.findViewById(id).performClick();
        // With 0 lines the list must be GONE, since the message takes its place.
        aguardar(() -> linhas == 0 ? lista.getVisibility() == View.GONE
                : lista.getVisibility() == View.VISIBLE && lista.getAdapter() != antes && lista.getAdapter().getCount() == linhas);
    }

    private Activity detalhe(int linha) throws Exception {
        ((ListView) corridas.findViewById(R.id.listaCorridas)).performItemClick(null, linha, 0);
        // The item click just queued the detail intent; the detail screen is built from it.
        return Robolectric.buildActivity(CorridasDetalheActivity.class, proximaActivity(corridas, CorridasDetalheActivity.class)).setup().get();
    }

    @Test
    public void listasDetalheEAceite() throws Exception {
        ServidorDeTeste.iniciar();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ServidorDeTeste.posicionar(-1.4500, -48.4900);
        android.content.Intent inicio = ServidorDeTeste.logar();
        ServidorDeTeste.iniciarPolling();
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup().get();
        main.findViewById(R.id.imgMainBotao).performClick();
        corridas = Robolectric.buildActivity(CorridasActivity.class, proximaActivity(main, CorridasActivity.class)).setup().get();

        // disponiveis: as duas do polling; cada aba conta as suas
        aba(R.id.txtTabDisponiveis, 2);
        aguardar(() -> ver(corridas, R.id.txtTabPendentes).contains("(")); // as contagens vem na resposta do polling que a aba pediu
        // The expected counts are 2 available, 1 pending and 1 scheduled; the available count must
        // match the two rows above.
        assertEquals("Disp. (2) | Pend. (1) | Prog. (1)", ver(corridas, R.id.txtTabDisponiveis, R.id.txtTabPendentes, R.id.txtTabProgramadas));

        // o ponto de apoio e a posicao na fila (taxi/posicao: a Maria chegou antes); toca-lo abre as filas
        aguardar(() -> corridas.findViewById(R.id.incPontoApoio).getVisibility() == View.VISIBLE);
        // Queue position 2 because another taxista reached the point first.
        assertEquals("Centro | 2º", ver(corridas, R.id.txtPontoApoioNome, R.id.txtPontoApoioFila));
        corridas.findViewById(R.id.incPontoApoio).performClick();
        // Only the intent is checked; the queue screen itself is never built.
        assertEquals("Centro", proximaActivity(corridas, ListaPAActivity.class).getStringExtra("nomeAreaPA"));

        // ocupado: pede para mudar para livre; livre de novo, a lista volta
        corridas.findViewById(R.id.tgButton).performClick();
        aguardar(() -> ver(corridas, R.id.txtMensagem).equals(corridas.getString(R.string.mudeStatusLivre)));
        // The second tap sets the status back to free, and the message is replaced by the list
        // again.
        corridas.findViewById(R.id.tgButton).performClick();
        aba(R.id.txtTabDisponiveis, 2);

        // o detalhe de uma disponivel: endereco, nota, observacao, pagamento, distancia; aceitar e rejeitar
        Activity d = detalhe(1);
        assertEquals("Praça Batista Campos, s/n - Batista Campos | Passageiro com animal | Levo um cachorro pequeno | Credito | 1.12 Km | V | V",
                ver(d, R.id.corridaEndereco, R.id.txtNota, R.id.observacao, R.id.txtPagamento, R.id.txtPrevisaoDistancia, R.id.laySlideAceitar, R.id.laySlideRejeitar));
        ServidorDeTeste.deslizar((SeekBar) d.findViewById(R.id.seekRejeitar));
        // Index 1 of the server's requests must list taxista "1" as the one who rejected it, and
        // the detail screen must close.
        aguardar(() -> d.isFinishing() && "[\"1\"]".equals(String.valueOf(ServidorDespacho.estado().getAsJsonArray("solicitacoes").get(1).getAsJsonObject().get("rejeitada_por"))));

        // a Maria leva a outra: nenhuma corrida no momento
        ServidorDeTeste.servidor("solicitacao/aceitar?taxista_id=2&id=1");
        aba(R.id.txtTabDisponiveis, 0);
        assertEquals(corridas.getString(R.string.nenhumaCorridaNoMomento) + " | Disp. (0)", ver(corridas, R.id.txtMensagem, R.id.txtTabDisponiveis));

        // programada: so para ver, com a data e a antecedencia
        aba(R.id.txtTabProgramadas, 1);
        Activity p = detalhe(0);
        // 86 400 000 ms is one day, so this formats tomorrow's date the same way the detail screen
        // does.
        String amanha = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        // The three "-" entries show that a scheduled ride hides accept, reject and the distance
        // to the passenger.
        assertEquals("Rua dos Mundurucus, 1500 - Batista Campos | Voucher - Construtora Guamá | " + amanha + " - 07h30 | 30 minutos | - | - | -",
                ver(p, R.id.corridaEndereco, R.id.txtPagamento, R.id.txtDataHora, R.id.txtMinutosAntecedencia, R.id.laySlideAceitar, R.id.laySlideRejeitar, R.id.layDistanciaPassageiro));
        // uma programada sem empresa: a nota vem como o passageiro a deu
        ServidorDespacho.novaSolicitacao(java.util.Map.of("data", java.time.LocalDate.now().plusDays(2).toString(), "hora", "08:00", "endereco_partida", "Travessa Quintino Bocaiúva, 300", "bairro_partida", "Reduto", "lat_partida", "-1.45", "lng_partida", "-48.49",
                "nome_passageiro", "Rita Melo", "aviso_taxista", "Passageira com muletas"));
        aba(R.id.txtTabProgramadas, 2);
        assertEquals("Travessa Quintino Bocaiúva, 300 - Reduto | Passageira com muletas | Dinheiro", ver(detalhe(1), R.id.corridaEndereco, R.id.txtNota, R.id.txtPagamento));

        // pendente: so aceitar; aceita, vai para a corrida
        aba(R.id.txtTabPendentes, 1);
        Activity pend = detalhe(0);
        assertEquals("Av. Júlio César, s/n - Aeroporto Internacional - Val-de-Cans | Dinheiro | 7.33 Km | V | -",
                ver(pend, R.id.corridaEndereco, R.id.txtPagamento, R.id.txtPrevisaoDistancia, R.id.laySlideAceitar, R.id.laySlideRejeitar));
        ServidorDeTeste.deslizar((SeekBar) pend.findViewById(R.id.seekAceitar));
        proximaActivity(pend, DetalhesCorridaActivity.class);
        // Index 2 is the pending request; getAsString drops the JSON quotes that noServidor-style
        // reads keep.
        assertEquals("1", ServidorDespacho.estado().getAsJsonArray("solicitacoes").get(2).getAsJsonObject().get("taxista_id").getAsString());
    }
}
