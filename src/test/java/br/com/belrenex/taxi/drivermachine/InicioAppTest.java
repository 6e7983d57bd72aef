/*
 * Drives the app's startup under Robolectric, against the local dispatch server that setUp starts
 * and tearDown stops. telaAposSplash walks from the launcher ChooseActivity through the splash to
 * the screen the splash opens. The login test calls it twice: once expecting the login screen, and
 * again after login and filter confirmation, expecting the main screen. Other tests check that the
 * renewed Firebase token ends up in the saved server registration, and that the tracking
 * preference is applied when a screen resumes. Waits go through ServidorDeTeste helpers, which
 * idle the main looper until a condition holds.
 */
package br.com.belrenex.taxi.drivermachine;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.mensagemDoAviso;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import br.com.belrenex.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.SetTaxiActivity;

/** O inicio do app a partir do launcher: splash, login, filtros do veiculo e tela principal. */
@RunWith(RobolectricTestRunner.class)
public class InicioAppTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server and writes its URLs to the default shared preferences before any
        // activity is built, so screens created by a test point at the local server.
        ServidorDeTeste.iniciar();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server started in setUp is always
        // stopped.
        ServidorDeTeste.parar();
    }

    /** Do launcher ChooseActivity ate a tela que o splash abre. */
    private Intent telaAposSplash() throws Exception {
        // setup() takes the launcher to resumed, so whatever it starts on opening is queued on its
        // shadow.
        Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // o token do push chega pelo servico do Firebase, como o Android o entregaria
        ServidorDeTeste.aguardar(() -> ServidorDeTeste.rodarServicosIniciados(TxmFirebaseMessagingService.class) > 0
                || shadowOf(choose).peekNextStartedActivity() != null);
        // proximaActivity pops started activity intents until a SplashActivity one appears and
        // drops any others queued before it.
        Intent splash = proximaActivity(choose, SplashActivity.class);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Advances the main looper four seconds, so delayed work posted by the splash runs before
        // its next screen is read.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        // Login and main screen are both accepted here; callers assert which one was reached.
        Intent proxima = proximaActivity(splashActivity, LoginTaxistaActivity.class, MainTaxistaActivity.class);
        System.out.println("Tela alcancada: " + proxima.getComponent().getShortClassName());
        return proxima;
    }

    /** Primeira abertura (versao gravada diferente): o token que o Firebase renova pelo servico de instance id conclui o registro. */
    @Test
    public void tokenRenovadoConcluiORegistro() throws Exception {
        // tokens is a one-element array because the lambda cannot assign a local variable. Each
        // poll pops at most one started service intent without running it, and waiting stops once
        // two have been seen.
        Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // o app apaga o ID antigo em segundo plano e o Firebase gera outro (o segundo token entregue)
        int[] tokens = {0};
        ServidorDeTeste.aguardar(() -> (tokens[0] += shadowOf(choose.getApplication()).getNextStartedService() != null ? 1 : 0) >= 2);
        // The instance-id service is built directly rather than started by the system, so
        // onTokenRefresh is called by hand.
        Robolectric.buildService(TxmFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        proximaActivity(choose, SplashActivity.class);
        // Compares the token FirebaseInstanceId reports now with the one stored in
        // ConfiguracaoObj's server registration.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(),
                br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj.carregar(choose).getRegistroServidor().getToken());
    }

    /** A escolha de nao ser rastreado, guardada de antes ou mudada depois, vale para as telas do app. */
    @Test
    public void escolhaDeRastreamento() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the preference is already true when the activity below
        // is created.
        prefs.edit().putBoolean("trackingPreference", true).commit();
        org.robolectric.android.controller.ActivityController<?> tela =
                Robolectric.buildActivity(br.com.belrenex.taxi.drivermachine.taxista.TrocaSenhaActivity.class).setup();
        // While tracking is off, no GAv4 log line may mention the screen.
        assertEquals(0, telasRastreadas());
        System.gc();
        prefs.edit().putBoolean("trackingPreference", false).commit();
        // pause().resume() has to produce exactly one tracked hit after the flip to false, so the
        // preference must be read again on resume and not only at creation.
        tela.pause().resume();
        assertEquals(1, telasRastreadas());
    }

    private static long telasRastreadas() {
        // Counts the Robolectric log entries under tag GAv4 whose message contains
        // TrocaSenhaActivity.
        return org.robolectric.shadows.ShadowLog.getLogsForTag("GAv4").stream().filter(l -> l.msg.contains("TrocaSenhaActivity")).count();
    }

    /**
     * Fills the phone and password fields and clicks login. The outcome arrives asynchronously, so
     * callers wait for a dialog or a started activity.
     */
    private void entrar(Activity login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.edtTelefone)).setText(usuario);
        ((EditText) login.findViewById(R.id.edtSenha)).setText(senha);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginEscolhaDosFiltrosETelaPrincipal() throws Exception {
        Intent login = telaAposSplash();
        assertEquals(LoginTaxistaActivity.class.getName(), login.getComponent().getClassName());
        Activity loginActivity = Robolectric.buildActivity(LoginTaxistaActivity.class, login).setup().get();

        entrar(loginActivity, "joao@belrenex.com.br", "");
        // With an empty password, the required-fields warning is expected. A null anterior accepts
        // any new non-progress dialog that is showing.
        assertEquals(loginActivity.getString(R.string.camposObrigatorios), mensagemDoAviso(null));

        entrar(loginActivity, "joao@belrenex.com.br", "errada");
        // Passing the current latest dialog makes the wait require a different one, namely the
        // reply to the wrong password.
        String erro = mensagemDoAviso(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("Senha errada: " + erro);
        // A rejected login must leave the login screen open.
        assertFalse(loginActivity.isFinishing());

        entrar(loginActivity, "joao@belrenex.com.br", "123456");
        // a senha salva no aparelho fica fora do backup
        assertEquals(0, loginActivity.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_ALLOW_BACKUP);
        Intent setTaxi = proximaActivity(loginActivity, SetTaxiActivity.class);
        assertEquals(SetTaxiActivity.class.getName(), setTaxi.getComponent().getClassName());

        Activity setTaxiActivity = Robolectric.buildActivity(SetTaxiActivity.class, setTaxi).setup().get();
        setTaxiActivity.findViewById(R.id.btnConfirmarDados).performClick();
        // a configuracao pede o desconto maximo antes de confirmar
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent main = proximaActivity(setTaxiActivity, MainTaxistaActivity.class);
        assertEquals(MainTaxistaActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainTaxistaActivity.class, main).setup();

        // With a driver now logged in, going through the launcher again must skip login and reach
        // the main screen.
        assertEquals(MainTaxistaActivity.class.getName(), telaAposSplash().getComponent().getClassName());
    }
}
