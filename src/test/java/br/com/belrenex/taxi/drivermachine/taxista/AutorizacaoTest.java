/*
 * Opens the payment authorization screen from the settings menu, checks the pending ride it loads
 * and authorizes it. An empty code must give the required-fields warning. A filled code must give
 * the authorized message, close the screen and be stored on the server's ride. Reopening the
 * screen afterward must warn that nothing is pending and close again.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.mensagemDoAviso;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.corrida;
import static br.com.belrenex.taxi.drivermachine.taxista.DetalhesCorridaTest.texto;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;

/** A autorizacao de pagamento de uma corrida de empresa ja finalizada, pelo menu de ajustes. */
@RunWith(RobolectricTestRunner.class)
public class AutorizacaoTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /**
     * Clicks the authorization menu item and builds the screen from the intent the menu started,
     * so it gets whatever extras the app put there.
     */
    private static Activity abrir(Activity menu) throws Exception {
        menu.findViewById(R.id.layAutorizacao).performClick();
        return Robolectric.buildActivity(AutorizacaoActivity.class, proximaActivity(menu, AutorizacaoActivity.class)).setup().get();
    }

    /**
     * Confirms whichever alert dialog was shown last; it throws if no dialog has been shown.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mostraAPendenteEAutorizaComOCodigo() throws Exception {
        ServidorDeTeste.iniciar();
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, ServidorDeTeste.logar()).setup().get();
        main.findViewById(R.id.imgConfig).performClick();
        Activity menu = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class, proximaActivity(main, ConfiguracaoTaxistaActivity.class)).setup().get();
        Activity aut = abrir(menu);
        ServidorDeTeste.aguardar(() -> texto(aut, R.id.txtnumos).equals("6"));
        // Joining the four fields with | checks them in one assertion, and a mismatch shows all of
        // them at once.
        assertEquals("Rua Boaventura da Silva, 1200|Luiza Costa|41,20|03/06/2025 17:45", texto(aut, R.id.txtenderecopartida) + "|"
                + texto(aut, R.id.txtnomepassageiro) + "|" + texto(aut, R.id.txtvalor) + "|" + texto(aut, R.id.txtdatahora));

        aut.findViewById(R.id.btnAutorizar).performClick();
        assertEquals(aut.getString(R.string.camposObrigatorios), mensagemDoAviso(null));
        ok();
        ((EditText) aut.findViewById(R.id.edtCodAutorizacao)).setText("VX-2291");
        // The dialog current before the click is kept so mensagemDoAviso can tell the new message
        // apart from the earlier warning.
        AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        aut.findViewById(R.id.btnAutorizar).performClick();
        assertEquals(aut.getString(R.string.pagamentoAutorizado), mensagemDoAviso(anterior));
        ok();
        ServidorDeTeste.aguardar(aut::isFinishing);
        assertEquals("\"VX-2291\"", corrida("6", "numero_autorizacao"));

        anterior = ShadowAlertDialog.getLatestAlertDialog();
        Activity aut2 = abrir(menu); // nada mais pendente
        assertEquals(aut2.getString(R.string.nenhumpendente), mensagemDoAviso(anterior));
        ok();
        ServidorDeTeste.aguardar(aut2::isFinishing);
    }
}
