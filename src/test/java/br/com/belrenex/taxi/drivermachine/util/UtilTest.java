package br.com.belrenex.taxi.drivermachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {

    private static final String[] MASCARAS = { "AAA-9999", "AAA9A99" };

    @Test
    public void moedaEmReaisComPontoDeMilharEVirgula() {
        assertEquals("R$ 1.234,50", Util.formatarMoeda(1234.5, "R$"));
        assertEquals("0,05", Util.formatarMoeda(0.05, ""));
        assertEquals("12.50", Util.formatValue("12,50"));
    }

    @Test
    public void distanciaEmMetrosNaOrdemLongitudesDepoisLatitudes() {
        // um grau de latitude
        assertEquals(111195, Util.calcularDistanciaMetrosByLongLat(-46.6, -46.6, -23.5, -22.5), 1);
        // um grau de longitude a 23,5 graus sul
        assertEquals(101972, Util.calcularDistanciaMetrosByLongLat(-46.0, -45.0, -23.5, -23.5), 1);
        assertEquals("850", Util.formatarKilometragem(0.85));
        assertEquals("12,3", Util.formatarKilometragem(12.345));
    }

    @Test
    public void placaValidaPelasMascarasDaConfiguracao() {
        assertTrue(Util.validarPlaca("ABC-1234", MASCARAS));
        assertTrue(Util.validarPlaca("abc1d23", MASCARAS));
        assertFalse(Util.validarPlaca("AB1-2345", MASCARAS));
        assertFalse(Util.validarPlaca("ABC-123", MASCARAS));
        assertEquals(4, Util.alfanumericStringMatchesMask("ABC1D", "AAA-9999"));
        assertEquals("ABC-12", Util.maskFormat("ABC12", "AAA-9999"));
        assertEquals("ABC1234", Util.formatarPlaca("abc-1234"));
    }

    @Test
    public void telefoneComDDD() {
        assertTrue(Util.validarTelefone(Util.apenasAlfanumericos("(11) 98765-4321")));
        assertTrue(Util.validarTelefone("1132654321"));
        assertFalse(Util.validarTelefone("98765432"));
        assertFalse(Util.validarTelefone("11abc654321"));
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

        assertEquals(17.0, Util.aplicarDesconto(20.0, 15), 0.001);
        assertEquals(9.99, Util.aplicarDesconto(11.1, 10), 0.001);
        assertEquals(20.0, Util.aplicarDesconto(20.0, null), 0.001);
    }
}
