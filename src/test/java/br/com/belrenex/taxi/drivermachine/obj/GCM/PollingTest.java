/*
 * Plays Android's part for the foreground polling service while a driver is logged in. It checks
 * that the first polling round shows the offered ride, and that a login of the same account on a
 * second device forces a logout. The test registers the service's binder for bindService before
 * the main screen is built, and creates the service only after the screen has started it. The
 * polling field lets tearDown destroy the service.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;

/** O servico de polling em primeiro plano, logado: traz as corridas disponiveis e, pelo status periodico, o logout forcado do servidor. */
@RunWith(RobolectricTestRunner.class)
public class PollingTest {

    /**
     * Assigned only after create, so tearDown can call onDestroy on the created instance.
     */
    private ControlPollingService polling;

    @After
    public void tearDown() {
        polling.onDestroy();
        ServidorDeTeste.parar();
    }

    @Test
    public void corridasDisponiveisELogoutForcado() throws Exception {
        Application app = ServidorDeTeste.iniciar();
        // Fixes ANDROID_ID as aparelho-1, unlike the aparelho-2 used in the second login below, so
        // the server sees two devices.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aparelho-1");
        Intent inicio = ServidorDeTeste.logar();
        // a mesma conta entra em outro aparelho
        ServidorDeTeste.servidor("taxista/login?login=" + ServidorDeTeste.LOGIN + "&senha=" + ServidorDeTeste.SENHA + "&imei=aparelho-2");

        // a tela principal inicia o servico e se liga a ele; o Android o cria
        ServiceController<ControlPollingService> servico = Robolectric.buildService(ControlPollingService.class);
        // Must come before MainTaxistaActivity is built, so the bind made during its setup
        // receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlPollingService.class), servico.get().onBind(null));
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup().get();
        // Popping the started-service queue confirms that the screen started the polling service
        // itself.
        assertEquals(ControlPollingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Created only now, as Android would create it after startService.
        polling = servico.create().get();
        Notification status = shadowOf(polling).getLastForegroundNotification();
        // The foreground notification starts with the "livre" status text.
        assertEquals(app.getString(R.string.livre), status.extras.getString(Notification.EXTRA_TEXT));

        // a primeira volta do polling: a corrida oferecida aparece e o status periodico traz o logout
        aguardar(() -> main.findViewById(R.id.layAceitarCorrida).getVisibility() == View.VISIBLE);
        // The offer panel shows ride number 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.os)).getText().toString());
        assertEquals("Sua conta foi acessada em outro aparelho.", ServidorDeTeste.mensagemDoAviso(null));
        // The logout has already cleared the logged-in flag before the dialog is confirmed.
        assertFalse(TaxiSetupObj.carregar(app).getLogado());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ServidorDeTeste.proximaActivity(main, LoginTaxistaActivity.class);
        // Confirming the dialog leads back to login and stops the polling service.
        assertEquals(ControlPollingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
