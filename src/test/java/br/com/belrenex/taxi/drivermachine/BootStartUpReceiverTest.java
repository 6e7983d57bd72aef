/*
 * Robolectric test that delivers BOOT_COMPLETED to the app's receiver by hand. servicoAposBoot
 * drains services started earlier, resolves the single boot receiver from the manifest, runs its
 * onReceive, and returns the first service started afterwards. The test checks that nothing starts
 * before login and that the polling service starts after it.
 */
package br.com.belrenex.taxi.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService;

/** Ao ligar o aparelho, os servicos do app voltam a rodar se o taxista esta logado; senao, nada. */
@RunWith(RobolectricTestRunner.class)
public class BootStartUpReceiverTest {

    @After
    public void tearDown() {
        // Stops the test server so each test starts clean.
        ServidorDeTeste.parar();
    }

    private static Intent servicoAposBoot(Application app) throws Exception {
        while (shadowOf(app).getNextStartedService() != null) { } // o que ja foi iniciado antes
        // o Android entrega o BOOT_COMPLETED aos receivers do manifesto
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        // Exactly one receiver handles the boot action in this package; it is instantiated by its
        // manifest class name.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
        // Runs work posted to the main looper before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void iniciaOsServicosSoComOTaxistaLogado() throws Exception {
        Application app = ServidorDeTeste.iniciar();
        assertNull(servicoAposBoot(app));

        ServidorDeTeste.logar();
        assertEquals(ControlPollingService.class.getName(), servicoAposBoot(app).getComponent().getClassName());
    }
}
