package br.com.belrenex.taxi.drivermachine;

import static br.com.belrenex.taxi.drivermachine.ControllerActivity.FLOATING_ALERT_WIDGET_ID;
import static br.com.belrenex.taxi.drivermachine.ControllerActivity.FLOATING_ICON_WIDGET_ID;
import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.aguardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import stubs.server.ServidorDespacho;

/** O botao de panico flutuante no app e o icone flutuante com o app em segundo plano: toque, arrasto, descarte. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetServiceTest {

    /**
     * One service instance receives every start request, as a single running Android service
     * would.
     */
    private FloatingWidgetService servico;

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    /** Faz o papel do Android: uma instancia do servico recebe os pedidos que o app fez. */
    private FloatingWidgetService.FloatingWidget widget(Application app, long esperaMs, int id) {
        // Advancing by esperaMs lets delayed start requests posted by the app become due before
        // they are collected.
        ShadowLooper.idleMainLooper(esperaMs, TimeUnit.MILLISECONDS);
        // Only start requests for this service are delivered. Others are removed from the queue.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (FloatingWidgetService.class.getName().equals(i.getComponent().getClassName())) {
                if (servico == null) servico = Robolectric.buildService(FloatingWidgetService.class).create().get();
                servico.onStartCommand(i, 0, 1);
            }
        ShadowLooper.idleMainLooper();
        return FloatingWidgetService.getInstanceFromId(id);
    }

    private List<View> janelas() {
        return ((ShadowWindowManagerImpl) Shadow.extract(servico.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void toque(View v, int acao, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x, y, 0));
    }

    /** O dedo pega o icone pelo canto e o solta com o canto em (x, y). */
    private static void arrastar(View v, float x, float y) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
        // A midpoint move before the final one makes the gesture count as a drag rather than a
        // tap.
        toque(v, MotionEvent.ACTION_DOWN, p.x, p.y);
        toque(v, MotionEvent.ACTION_MOVE, (p.x + x) / 2, (p.y + y) / 2);
        toque(v, MotionEvent.ACTION_MOVE, x, y);
        toque(v, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void panicoIconeArrastoEDescarte() throws Exception {
        Application app = ServidorDeTeste.iniciar();
        ShadowSettings.setCanDrawOverlays(true);
        Intent inicio = ServidorDeTeste.logar();
        // The alert must carry this position. Serialized numbers drop the trailing zero, giving
        // -1.453 and -48.494.
        ServidorDeTeste.posicionar(-1.4530, -48.4940);
        var main = Robolectric.buildActivity(MainTaxistaActivity.class, inicio).setup();

        // no app, o botao de panico: o toque longo pede confirmacao e envia o alerta com a posicao
        View panico = widget(app, 600, FLOATING_ALERT_WIDGET_ID).view;
        toque(panico, MotionEvent.ACTION_DOWN, 0, 0);
        // Holding the finger down for 1.6 s lets the long press fire and open the confirmation
        // window.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        View confirmacao = janelas().stream().filter(v -> v.findViewById(R.id.layAlertaPanico) != null).findFirst().get();
        assertEquals(app.getString(R.string.confirmacao_panico), ((TextView) confirmacao.findViewById(R.id.txtAlertaPanico)).getText().toString());
        confirmacao.findViewById(R.id.btnOkPanico).performClick();
        aguardar(() -> ServidorDespacho.estado().getAsJsonArray("alertas").size() == 1);
        var alerta = ServidorDespacho.estado().getAsJsonArray("alertas").get(0).getAsJsonObject();
        assertEquals("-1.453/-48.494", alerta.get("lat").getAsString() + "/" + alerta.get("lng").getAsString());
        // Releases the touch left down by the long press.
        toque(panico, MotionEvent.ACTION_UP, 0, 0);

        // em segundo plano, o icone; arrastado a esquerda, vai a borda e guarda o lado e a altura
        main.pause();
        var icone = widget(app, 400, FLOATING_ICON_WIDGET_ID);
        assertEquals(View.VISIBLE, icone.view.getVisibility());
        // Dropped at x = 40, the icon must snap to the left edge: x = 0 is both stored and
        // applied. y is kept for the later check.
        arrastar(icone.view, 40, 200);
        var prefs = app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        assertEquals(0, prefs.getInt("FLOATING_WIDGET_10_POSITION_X", -1));
        int y = prefs.getInt("FLOATING_WIDGET_10_POSITION_Y", -1);
        assertEquals(0, ((WindowManager.LayoutParams) icone.view.getLayoutParams()).x);

        // o toque traz a tela principal de volta
        toque(icone.view, MotionEvent.ACTION_DOWN, 0, 0);
        toque(icone.view, MotionEvent.ACTION_UP, 0, 0);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Tapping the icon removes it as well as opening the main screen.
        assertNull(FloatingWidgetService.getInstanceFromId(FLOATING_ICON_WIDGET_ID));

        // de novo em segundo plano, o icone volta onde ficou; solto sobre o descarte, some
        main.resume();
        // Resuming and pausing again creates a fresh icon, which must read its saved position.
        widget(app, 600, FLOATING_ALERT_WIDGET_ID);
        main.pause();
        icone = widget(app, 400, FLOATING_ICON_WIDGET_ID);
        var p = (WindowManager.LayoutParams) icone.view.getLayoutParams();
        assertEquals(0 + "," + y, p.x + "," + p.y);
        View view = icone.view;
        // y = 440 must fall over the dismiss target. Dropping there removes the icon and its
        // window.
        arrastar(view, 40, 440);
        assertNull(FloatingWidgetService.getInstanceFromId(FLOATING_ICON_WIDGET_ID));
        assertFalse(janelas().contains(view));

        // o servico encerrado tira as suas janelas, a da confirmacao do panico tambem
        servico.onDestroy();
        assertFalse(janelas().stream().anyMatch(v -> v.findViewById(R.id.layAlertaPanico) != null));
    }
}
