package br.com.belrenex.taxi.drivermachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import br.com.belrenex.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.SetTaxiActivity;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import stubs.server.ServidorDespacho;

/** Ajuda dos testes: o servidor stand-in na porta de teste, permissoes e espera pelo looper principal. */
public final class ServidorDeTeste {

    public static final int PORTA = Integer.getInteger("teste.porta", 18080);
    public static final String LOGIN = "joao@belrenex.com.br";
    public static final String SENHA = "123456";

    private ServidorDeTeste() { }

    public static Application iniciar() throws Exception {
        if (Boolean.getBoolean("teste.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        ServidorDespacho.start(PORTA);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://127.0.0.1:" + PORTA + "/").commit();
        shadowOf(app).grantPermissions(ManagerUtil.REQUIRED_PERMISSIONS);
        return app;
    }

    public static void parar() {
        ServidorDespacho.stop();
    }

    /** Roda o looper principal ate a condicao valer, por no maximo 10 s. */
    public static void aguardar(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condicao nao atingida em 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Faz o papel do Android: roda os servicos do tipo dado que o app iniciou desde a ultima chamada. */
    public static int rodarServicosIniciados(Class<? extends android.app.Service> tipo) {
        int rodados = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && tipo.getName().equals(intent.getComponent().getClassName())) {
                org.robolectric.Robolectric.buildService(tipo, intent).create().startCommand(0, ++rodados);
            }
        }
        return rodados;
    }

    /** Espera que o app inicie uma das activities dadas e devolve a sua intent; as outras sao descartadas. */
    public static Intent proximaActivity(android.app.Activity activity, Class<?>... esperadas) throws InterruptedException {
        final Intent[] achada = new Intent[1];
        aguardar(() -> {
            for (Intent i; achada[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                for (Class<?> c : esperadas) {
                    if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
                        achada[0] = i;
                    }
                }
            }
            return achada[0] != null;
        });
        return achada[0];
    }

    /** Entra como o taxista do servidor pela tela de login e confirma os filtros; devolve a intent da tela principal. */
    public static Intent logar() throws Exception {
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtTelefone)).setText(LOGIN);
        ((EditText) login.findViewById(R.id.edtSenha)).setText(SENHA);
        login.findViewById(R.id.btnLogin).performClick();
        android.app.Activity setTaxi = org.robolectric.Robolectric.buildActivity(SetTaxiActivity.class,
                proximaActivity(login, SetTaxiActivity.class)).setup().get();
        setTaxi.findViewById(R.id.btnConfirmarDados).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return proximaActivity(setTaxi, MainTaxistaActivity.class);
    }

    /** Espera um novo dialogo de aviso e devolve sua mensagem. */
    public static String mensagemDoAviso(AlertDialog anterior) throws InterruptedException {
        aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != anterior
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }
}
