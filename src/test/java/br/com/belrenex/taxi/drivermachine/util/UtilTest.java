/*
 * Unit tests for the Util helpers and their neighbours: money and mileage formatting, distance
 * between coordinates, plates checked against masks, phones, card brands, ride price from a fare,
 * discounts, and the tracker that can be switched off in the preferences. Each test calls the
 * helpers directly with fixed inputs and worked expected values.
 */
package br.com.belrenex.taxi.drivermachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaJson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {

    /**
     * A marks a letter slot and 9 a digit slot, judging by the plates accepted and rejected below.
     */
    private static final String[] MASCARAS = { "AAA-9999", "AAA9A99" };

    @Test
    public void moedaEmReaisComPontoDeMilharEVirgula() {
        assertEquals("R$ 1.234,50", Util.formatarMoeda(1234.5, "R$"));
        assertEquals("0,05", Util.formatarMoeda(0.05, ""));
        // formatValue turns the decimal comma into a dot.
        assertEquals("12.50", Util.formatValue("12,50"));
    }

    @Test
    public void distanciaEmMetrosNaOrdemLongitudesDepoisLatitudes() {
        // um grau de latitude
        assertEquals(111195, Util.calcularDistanciaMetrosByLongLat(-46.6, -46.6, -23.5, -22.5), 1);
        // um grau de longitude a 23,5 graus sul
        assertEquals(101972, Util.calcularDistanciaMetrosByLongLat(-46.0, -45.0, -23.5, -23.5), 1);
        // Below one kilometre the value is shown in metres; from one up it keeps one decimal with
        // a comma, so 12.345 gives "12,3".
        assertEquals("850", Util.formatarKilometragem(0.85));
        assertEquals("12,3", Util.formatarKilometragem(12.345));
    }

    @Test
    public void placaValidaPelasMascarasDaConfiguracao() {
        assertTrue(Util.validarPlaca("ABC-1234", MASCARAS));
        // Lowercase letters still match the letter slots.
        assertTrue(Util.validarPlaca("abc1d23", MASCARAS));
        assertFalse(Util.validarPlaca("AB1-2345", MASCARAS));
        assertFalse(Util.validarPlaca("ABC-123", MASCARAS));
        // "ABC1" fits the first four slots and "D" falls on a digit slot, so 4 comes back.
        assertEquals(4, Util.alfanumericStringMatchesMask("ABC1D", "AAA-9999"));
        // maskFormat inserts the dash even into a partial plate.
        assertEquals("ABC-12", Util.maskFormat("ABC12", "AAA-9999"));
        // formatarPlaca strips the dash and uppercases the letters.
        assertEquals("ABC1234", Util.formatarPlaca("abc-1234"));
    }

    @Test
    public void telefoneComDDD() {
        assertTrue(Util.validarTelefone(Util.apenasAlfanumericos("(11) 98765-4321")));
        assertTrue(Util.validarTelefone("1132654321"));
        // Eight digits lack the area code and fail; letters among the digits fail too.
        assertFalse(Util.validarTelefone("98765432"));
        assertFalse(Util.validarTelefone("11abc654321"));
    }

    @Test
    public void bandeiraDoCartaoPeloNumeroETamanho() {
        assertEquals("Visa", CreditCardUtil.getBandeira("4111111111111111"));
        assertEquals("MasterCard", CreditCardUtil.getBandeira("5555555555554444"));
        assertEquals("Diners Club", CreditCardUtil.getBandeira("38520000023237"));
        assertEquals("JCB", CreditCardUtil.getBandeira("3530111333300000"));
        assertEquals("Discover", CreditCardUtil.getBandeira("6011111111111117"));
        // A 15-digit number that fits no brand gives an empty string.
        assertEquals("", CreditCardUtil.getBandeira("555555555555444"));
    }

    @Test
    public void valorDaCorridaPelaTarifaComMinimoEDesconto() {
        DetalhesCorridaJson.TarifaCategoria tarifa = new DetalhesCorridaJson.TarifaCategoria();
        tarifa.setValor_bandeirada(5f);
        tarifa.setValor_km(2.5f);
        tarifa.setValor_minuto(0.5f);
        tarifa.setValor_minimo(10f);

        // 5 + 4 km * 2,50 + 10 min * 0,50
        assertEquals(20.0, Util.calcularValorCorrida(4000, 10, 0, tarifa), 0.001);
        // corrida curta fica no minimo
        assertEquals(10.0, Util.calcularValorCorrida(500, 1, 0, tarifa), 0.001);

        // The discount is a percentage: 20 less 15% is 17 and 11.10 less 10% is 9.99; a null
        // discount leaves the value unchanged.
        assertEquals(17.0, Util.aplicarDesconto(20.0, 15), 0.001);
        assertEquals(9.99, Util.aplicarDesconto(11.1, 10), 0.001);
        assertEquals(20.0, Util.aplicarDesconto(20.0, null), 0.001);
    }

    /**
     * The last message logged under the tracker's tag, or an empty string when nothing was logged.
     */
    private static String ultimoHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        return hits.isEmpty() ? "" : hits.get(hits.size() - 1).msg;
    }

    @Test
    public void rastreamentoEnviaEventoETelaAteSerDesligadoNasPreferencias() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        EasyTracker tracker = EasyTracker.getInstance(tela);

        tracker.sendEvent("corrida", "aceitar", "botao", 1);
        // The event hit carries its category, action and label as ec, ea and el fields.
        assertTrue(ultimoHit(), ultimoHit().contains("&ec=corrida") && ultimoHit().contains("&ea=aceitar") && ultimoHit().contains("&el=botao"));
        tracker.sendView("Main");
        assertTrue(ultimoHit(), ultimoHit().contains("Main") && ultimoHit().contains("&t=screenview"));

        System.gc();
        // Setting trackingPreference to true turns tracking off, so the next screen view must not
        // be logged.
        PreferenceManager.getDefaultSharedPreferences(tela).edit().putBoolean("trackingPreference", true).commit();
        tracker.sendView("Config");
        assertFalse(ultimoHit(), ultimoHit().contains("Config"));
    }
}
