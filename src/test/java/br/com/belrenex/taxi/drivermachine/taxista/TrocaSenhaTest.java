/*
 * Walks the password-change screen through its checks, from blank fields to a wrong current
 * password to a successful change, then proves the change on the login screen. The enviar helper
 * fills the fields, clicks the button and returns the notice text, so each case is a single line.
 * The cases must run in this order, because the last change alters the account the later login
 * uses.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.mensagemDoAviso;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

/** Troca de senha pelo menu de configuracoes; depois so a nova senha entra. */
@RunWith(RobolectricTestRunner.class)
public class TrocaSenhaTest {

    /**
     * Starts the test server before each test; the login itself is left to the test body.
     */
    @Before
    public void setUp() throws Exception {
        ServidorDeTeste.iniciar();
    }

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /** Preenche os campos, clica no botao e devolve o aviso que aparece. */
    private static String enviar(Activity a, int botao, int[] campos, String... valores) throws Exception {
        for (int i = 0; i < campos.length; i++) {
            ((EditText) a.findViewById(campos[i])).setText(valores[i]);
        }
        // The dialog on record before the click lets mensagemDoAviso return only the notice this
        // click raises.
        android.app.AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(botao).performClick();
        return mensagemDoAviso(anterior);
    }

    @Test
    public void trocaDeSenha() throws Exception {
        ServidorDeTeste.logar();
        Activity config = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        config.findViewById(R.id.laySenha).performClick();
        Activity tela = Robolectric.buildActivity(TrocaSenhaActivity.class,
                proximaActivity(config, TrocaSenhaActivity.class)).setup().get();
        int[] campos = {R.id.edtSenhaAtual, R.id.edtNovaSenha, R.id.edtRepetirSenha};
        int b = R.id.btnSalvarSenha;
        // The account's current password, taken from the test server so the cases agree with its
        // data.
        String atual = ServidorDeTeste.SENHA;

        // Ordered from local checks (blank, mismatch) to the server check (wrong current password)
        // and only then the real change, which invalidates the old password.
        assertEquals(tela.getString(R.string.camposObrigatorios), enviar(tela, b, campos, atual, "", ""));
        assertEquals(tela.getString(R.string.senhasNaoBatem), enviar(tela, b, campos, atual, "abcdef", "abcdeg"));
        // The wrong current password passes the local checks, so this message comes back from the
        // server.
        assertEquals("A senha atual não confere.", enviar(tela, b, campos, "errada", "abcdef", "abcdef"));
        assertEquals(tela.getString(R.string.senhaAlterada), enviar(tela, b, campos, atual, "abcdef", "abcdef"));

        // a senha antiga e recusada, a nova entra
        Activity login = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        int[] acesso = {R.id.edtTelefone, R.id.edtSenha};
        // The old password is now rejected by the server.
        assertEquals("Login ou senha inválidos.", enviar(login, R.id.btnLogin, acesso, ServidorDeTeste.LOGIN, atual));
        ((EditText) login.findViewById(R.id.edtSenha)).setText("abcdef");
        // The same login screen is reused with only the password replaced.
        login.findViewById(R.id.btnLogin).performClick();
        // The test passes only if login goes on to SetTaxiActivity with the new password.
        proximaActivity(login, SetTaxiActivity.class);
    }
}
