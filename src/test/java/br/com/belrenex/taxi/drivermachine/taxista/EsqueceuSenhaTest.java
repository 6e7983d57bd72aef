/*
 * Tests password recovery from the login screen against the test server. The test opens the
 * recovery screen, checks that an empty e-mail is refused with a warning, then submits the test
 * login and confirms the success dialog. The screen must then finish, and the server state must
 * hold the new-password message.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.mensagemDoAviso;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import stubs.server.ServidorDespacho;

/** Esqueci a senha: da tela de login, o servidor gera uma nova senha e a tela se fecha. */
@RunWith(RobolectricTestRunner.class)
public class EsqueceuSenhaTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server here, and tearDown stops it afterward.
        ServidorDeTeste.iniciar();
    }

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    @Test
    public void novaSenhaPeloLogin() throws Exception {
        Activity login = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        login.findViewById(R.id.btnEsqueceuSenha).performClick();
        Activity tela = Robolectric.buildActivity(EsqueceuSenhaActivity.class,
                proximaActivity(login, EsqueceuSenhaActivity.class)).setup().get();

        tela.findViewById(R.id.btnEnviarEmail).performClick();
        assertEquals(tela.getString(R.string.emailObrigatorios), mensagemDoAviso(null));

        ((EditText) tela.findViewById(R.id.edtEmail)).setText(ServidorDeTeste.LOGIN);
        // The test login is used as the e-mail address.
        tela.findViewById(R.id.btnEnviarEmail).performClick();
        assertEquals("Uma nova senha foi enviada para " + ServidorDeTeste.LOGIN + ".",
                mensagemDoAviso(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing can happen after the dialog's button handler returns, so isFinishing is polled
        // instead of checked once.
        ServidorDeTeste.aguardar(tela::isFinishing);
        // Searches the whole serialized server state, so the message text may sit anywhere in it.
        assertTrue(ServidorDespacho.estado().toString().contains("Sua nova senha de acesso"));
    }
}
