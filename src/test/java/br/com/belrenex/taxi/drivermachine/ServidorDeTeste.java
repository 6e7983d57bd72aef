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

    /**
     * The port can be overridden with -Dteste.porta; the default is 18080.
     */
    public static final int PORTA = Integer.getInteger("teste.porta", 18080);
    public static final String LOGIN = "joao@belrenex.com.br";
    public static final String SENHA = "123456";

    private ServidorDeTeste() { }

    public static Application iniciar() throws Exception {
        // -Dteste.log=true copies Robolectric's log to stdout.
        if (Boolean.getBoolean("teste.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // Every test that calls this must call parar in @After, or the port stays taken.
        ServidorDespacho.start(PORTA);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the app's first request already uses these local URLs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://127.0.0.1:" + PORTA + "/")
                .putString("geocode_url", "http://127.0.0.1:" + PORTA + "/maps/api/geocode/json").commit();
        // Granted up front so no permission request interrupts the flows.
        shadowOf(app).grantPermissions(ManagerUtil.REQUIRED_PERMISSIONS);
        return app;
    }

    public static void parar() {
        ServidorDespacho.stop();
    }

    /** Chama o stand-in no caminho dado, no papel de outro app (o do passageiro, a central, outro taxista). */
    public static void servidor(String caminho) throws Exception {
        // Only the change in server state matters; the body is discarded. An HTTP error status
        // makes openStream throw.
        new java.net.URL("http://127.0.0.1:" + PORTA + "/" + caminho).openStream().close();
    }

    /** Roda o looper principal ate a condicao valer, por no maximo 20 s. */
    public static void aguardar(BooleanSupplier condicao) throws InterruptedException {
        aguardar(20, condicao);
    }

    /** Idem, por no maximo os segundos dados (o que o app leva de fato, como a contagem de 20 s da oferta). */
    public static void aguardar(int segundos, BooleanSupplier condicao) throws InterruptedException {
        // Uses the wall clock, not the fake one. A condition that already holds returns without
        // idling the looper.
        long fim = System.currentTimeMillis() + segundos * 1000L;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condicao nao atingida em " + segundos + " s");
            }
            // idle() runs only main-looper tasks already due and does not move the fake clock. The
            // 20 ms sleep lets the app's background threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Faz o papel do Android: roda os servicos do tipo dado que o app iniciou desde a ultima chamada. */
    public static int rodarServicosIniciados(Class<? extends android.app.Service> tipo) {
        int rodados = 0;
        Intent intent;
        // Drains every started service. Intents of other types are dropped for good, and matching
        // ones run with start ids 1, 2, …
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
            // It stops consuming once a match is found, so later started activities stay queued
            // for the next call.
            for (Intent i; achada[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                for (Class<?> c : esperadas) {
                    // An intent without a component never matches.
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
        return logar(LOGIN, SENHA);
    }

    /** Idem, com o login e a senha dados. */
    public static Intent logar(String usuario, String senha) throws Exception {
        // A fresh login screen, not the launcher flow; the same ids and steps as InicioAppTest.
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtTelefone)).setText(usuario);
        ((EditText) login.findViewById(R.id.edtSenha)).setText(senha);
        login.findViewById(R.id.btnLogin).performClick();
        android.app.Activity setTaxi = org.robolectric.Robolectric.buildActivity(SetTaxiActivity.class,
                proximaActivity(login, SetTaxiActivity.class)).setup().get();
        setTaxi.findViewById(R.id.btnConfirmarDados).performClick();
        // Confirms the maximum-discount dialog that SetTaxiActivity shows before leaving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return proximaActivity(setTaxi, MainTaxistaActivity.class);
    }

    /** Espera um novo dialogo de aviso e devolve sua mensagem. */
    public static String mensagemDoAviso(AlertDialog anterior) throws InterruptedException {
        // The dialog must be new, showing and not a ProgressDialog; with anterior null, any such
        // dialog is accepted.
        aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != anterior
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // It expects the standard message view; a custom dialog layout without it fails here.
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** O GPS do aparelho passa a dar esta posicao (o servico de localizacao do app a recebe). */
    public static void posicionar(double lat, double lng) {
        posicionar(lat, lng, 0, 0);
    }

    /** Idem, com a hora do fix daqui a tantos segundos e a velocidade (m/s; 0: sem velocidade), como o GPS de um carro andando. */
    public static void posicionar(double lat, double lng, int daquiSegundos, float velocidade) {
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A 5 m accuracy, so the fix counts as precise.
        l.setAccuracy(5);
        // Example: daquiSegundos 3 moves both clocks forward, the fix time by 3000 ms and elapsed
        // time by 3,000,000,000 ns.
        l.setTime(System.currentTimeMillis() + daquiSegundos * 1000L);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + daquiSegundos * 1_000_000_000L);
        // With 0 the speed is never set, so the location reports no speed.
        if (velocidade > 0) {
            l.setSpeed(velocidade);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // o listener do provedor recebe a posicao pelo looper principal
        Intent i;
        // Runs the LocationService intents synchronously and drops any other started service.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (br.com.belrenex.taxi.drivermachine.util.location.LocationService.class.getName().equals(i.getComponent().getClassName())) {
                org.robolectric.Robolectric.buildIntentService(br.com.belrenex.taxi.drivermachine.util.location.LocationService.class, i).create().handleIntent();
            }
        }
    }

    /** Faz o papel do Android com o servico de polling (logado): roda-o, e o bind de MessageController.iniciarServicos o recebe. */
    public static br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService iniciarPolling() {
        Application app = RuntimeEnvironment.getApplication();
        br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService s = org.robolectric.Robolectric
                .buildService(br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService.class).create().get();
        // This instance is registered as the bind result, so the app's bindService connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, s.getClass()), s.onBind(null));
        return s;
    }

    /** Desliza a barra ate o fim, como o dedo do taxista; passa 1 s (o app a volta ao inicio). */
    public static void deslizar(android.widget.SeekBar barra) {
        android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(barra).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(barra);
        barra.setProgress(barra.getMax());
        l.onStopTrackingTouch(barra);
        // One fake second lets the app's reset of the bar run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** O servidor avisa por push que a corrida mudou (como faz ao mudar uma corrida): o app consulta listas e status em seguida. */
    public static void push(String solicitacaoId) {
        // The extras pid 1, tp 1 and the id are what the app reads as a change to that ride.
        org.robolectric.Robolectric.buildService(TxmFirebaseMessagingService.class,
                new Intent().putExtra("pid", "1").putExtra("tp", "1").putExtra("id", solicitacaoId)).create().startCommand(0, 1);
    }

    /** Um campo da corrida no estado do servidor, em JSON ("null" se ausente). */
    public static String corrida(String id, String campo) {
        // Returns null when no ride has this id.
        for (com.google.gson.JsonElement s : ServidorDespacho.estado().getAsJsonArray("solicitacoes")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                return String.valueOf(s.getAsJsonObject().get(campo));
            }
        }
        return null;
    }
}
