/*
 * Drives the driver's settings menu end to end under Robolectric, against the test dispatch
 * server. The test logs in, opens the settings screen from the main screen, and checks the version
 * label, the about page and logout. It then starts the app again from its chooser screen and
 * checks that it lands on login. Each step builds the next activity from the intent that the
 * previous screen started, so the screens run in the same order as on a device. confereSobre is
 * shared by the menu and by the login screen's contact option, so both paths must reach the same
 * about page.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.belrenex.taxi.drivermachine.BuildConfig;
import br.com.belrenex.taxi.drivermachine.ChooseActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.SplashActivity;
import br.com.belrenex.taxi.drivermachine.TxmFirebaseMessagingService;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import stubs.server.ServidorDespacho;

/** O menu de configuracoes pelo rodape da tela principal: versao, "sobre" e sair; depois o app abre no login. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoTaxistaTest {

    /**
     * Runs after the test even when an assertion fails, so the server started inside the test is
     * stopped before the next one.
     */
    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /** A pagina "sobre" da configuracao, servida pelo servidor, carrega na WebView. */
    private static void confereSobre(Activity tela) throws Exception {
        SobreTaxistaActivity sobre = Robolectric.buildActivity(SobreTaxistaActivity.class,
                proximaActivity(tela, SobreTaxistaActivity.class)).setup().get();
        // The expected URL is read from the stored settings object instead of being written into
        // the test, so the check follows whatever the server configured.
        String url = ConfiguracaoTaxistaSetupObj.carregar(sobre).getUrlSobre();
        assertFalse(sobre.isFinishing());
        // Robolectric's WebView shadow does not render; it only records the last URL passed to it,
        // and that URL is compared here.
        assertEquals(url, shadowOf((WebView) sobre.findViewById(R.id.wvSobre)).getLastLoadedUrl());
        // Fetches the page over a real HTTP connection to prove the server serves it, and
        // try-with-resources closes the stream.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // The bytes are decoded as UTF-8, so the accented "á" in the expected text matches.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Belrenex Táxi"));
        }
    }

    @Test
    public void menuSobreESair() throws Exception {
        ServidorDeTeste.iniciar();
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, ServidorDeTeste.logar()).setup().get();
        main.findViewById(R.id.imgConfig).performClick();
        Activity menu = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class,
                proximaActivity(main, ConfiguracaoTaxistaActivity.class)).setup().get();
        // The label is built from the build's VERSION_NAME, so this check keeps holding when the
        // version changes.
        assertEquals("Versão " + BuildConfig.VERSION_NAME, ((TextView) menu.findViewById(R.id.txtVersao)).getText().toString());

        menu.findViewById(R.id.layConfSobre).performClick();
        confereSobre(menu);

        // sair: logout no servidor, servicos parados e a tela de login
        menu.findViewById(R.id.layConfSair).performClick();
        // Advances the main looper by 3 seconds, so work that logout posted with a delay runs
        // before the next screen is looked up.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        proximaActivity(menu, LoginTaxistaActivity.class);
        // Polls until the first driver in the server state reports logado false, which means the
        // logout request reached the server.
        aguardar(() -> !ServidorDespacho.estado().getAsJsonArray("taxistas").get(0).getAsJsonObject().get("logado").getAsBoolean());
        Intent parado;
        // Drains the queue of stopped services until the polling service's intent appears; if it
        // never stopped, the loop ends at null and the assertNotNull below fails.
        do {
            parado = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        } while (parado != null && !ControlPollingService.class.getName().equals(parado.getComponent().getClassName()));
        assertNotNull(parado);

        // o app volta a abrir na tela de login
        Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // The chooser may first start the messaging service or go straight to the next screen, so
        // the wait accepts either.
        aguardar(() -> ServidorDeTeste.rodarServicosIniciados(TxmFirebaseMessagingService.class) > 0
                || shadowOf(choose).peekNextStartedActivity() != null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, proximaActivity(choose, SplashActivity.class)).setup().get();
        // Advances 4 seconds so the splash screen's delayed step can start its next activity.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Both possible start screens are accepted here, and the assertion below then requires
        // that the app chose login.
        Intent inicio = proximaActivity(splash, LoginTaxistaActivity.class, MainTaxistaActivity.class);
        assertEquals(LoginTaxistaActivity.class.getName(), inicio.getComponent().getClassName());

        // sem login, o fale conosco abre a mesma pagina
        Activity login = Robolectric.buildActivity(LoginTaxistaActivity.class, inicio).setup().get();
        // With no session, the login screen's contact option is expected to open the same about
        // page that the menu opens.
        login.findViewById(R.id.layFaleConosco).performClick();
        confereSobre(login);
    }
}
