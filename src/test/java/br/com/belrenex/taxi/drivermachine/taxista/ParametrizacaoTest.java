/*
 * Drives the preferences screen the way the driver does, tapping rows found by key, then reads
 * each value back through PreferencesObj and the default shared preferences. A fake installed
 * package gives the map-route list an entry to choose. The floating-icon preference goes through
 * the overlay-permission flow: the first tap leaves it off, the second asks for permission, and
 * returning without it turns the option off again with a notice. Steps share the same screen and
 * controller, so their order matters.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.mensagemDoAviso;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;
import br.com.belrenex.taxi.drivermachine.obj.shared.PreferencesObj;

/** As preferencias do menu de configuracoes, lidas de volta pelo PreferencesObj; o icone flutuante pede a sobreposicao. */
@RunWith(RobolectricTestRunner.class)
public class ParametrizacaoTest {

    /**
     * Stops the test server after each test, pass or fail.
     */
    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /** Toca na linha da preferencia, como o dedo do taxista. */
    private static void tocar(ParametrizacaoActivity tela, String chave) {
        // Walks every adapter row and clicks the one whose item is the very Preference object for
        // the key, compared by identity; a key with no row clicks nothing.
        ListView lista = tela.getListView();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i) == tela.findPreference(chave)) {
                // The view argument may be null here; position and id are both the row index.
                lista.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void preferencias() throws Exception {
        ServidorDeTeste.iniciar();
        ServidorDeTeste.logar();
        // A package installed through the shadow package manager is what lets the map-route list
        // offer a second app.
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        Activity menu = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        shadowOf(menu.getPackageManager()).installPackage(waze);
        menu.findViewById(R.id.layParametrizacoes).performClick();
        ActivityController<ParametrizacaoActivity> c = Robolectric.buildActivity(ParametrizacaoActivity.class,
                proximaActivity(menu, ParametrizacaoActivity.class)).setup();
        ParametrizacaoActivity tela = c.get();
        // One tap each; the checks after the dialog fix the value each of these keys must be left
        // with.
        for (String chave : new String[]{"pref_max_volume", "pref_freq_sound", "pref_alternate_sound", "pref_pop_message", "pref_alerta_pendencias"}) {
            tocar(tela, chave);
        }
        ListPreference mapa = (ListPreference) tela.findPreference("pref_default_map_route");
        tocar(tela, "pref_default_map_route");
        // The list dialog is posted to the main looper, so it has to be idled before an item can
        // be clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // o dialogo entra na janela
        // Item 0 is the installed app, which the summary check and the stored value "1" both
        // confirm.
        shadowOf((AlertDialog) mapa.getDialog()).clickOnItem(0);
        // Idling again lets the click close the dialog and update the summary.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Waze", mapa.getSummary());

        // Reading back through PreferencesObj proves the taps reached the storage the app itself
        // reads.
        PreferencesObj prefs = PreferencesObj.getInstance(tela);
        assertFalse(prefs.isLoudSound());
        assertTrue(prefs.isRepeatedSound());
        assertTrue(prefs.isAlternativeSound());
        assertFalse(prefs.isPopupMessages());
        assertFalse(prefs.isAlertaPendentes());
        // The stored value is read straight from the default shared preferences, bypassing
        // PreferencesObj.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(tela).getString("pref_default_map_route", null));

        // o icone flutuante sem a permissao de sobreposicao: pede a permissao e, recusada, desmarca
        tocar(tela, "pref_floating_widget");
        assertFalse(prefs.isExibirFloatingWidget());
        // Kept so mensagemDoAviso picks the notice raised by the second tap, not an older one.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        // The second tap turns the option on and shows a notice asking for the permission.
        tocar(tela, "pref_floating_widget");
        assertTrue(prefs.isExibirFloatingWidget());
        assertTrue(mensagemDoAviso(antes).endsWith("para habilitar o ícone flutuante fora do aplicativo"));
        // Accepting the notice sends the driver to the system overlay-permission screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServidorDeTeste.aguardar(() -> {
            // getNextStartedActivity takes the intent off the queue, so each poll checks a new one
            // until the settings action appears.
            Intent i = shadowOf(tela).getNextStartedActivity();
            return i != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction());
        });
        antes = ShadowAlertDialog.getLatestAlertDialog();
        // Pausing and resuming stands for coming back from the system screen; the permission was
        // never granted, so on resume the option is switched off.
        c.pause().resume(); // volta da tela do Android sem a permissao
        // Lets the notice posted on resume reach the window before it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Configuração não habilitada devido a falta de permissão para a sobreposição", mensagemDoAviso(antes));
        assertFalse(prefs.isExibirFloatingWidget());
    }
}
