/*
 * Opens the discount calculator from the settings menu after logging in, types a ride value, and
 * checks the discount and total for the first payment type and then for the fifth, chosen in a
 * list dialog. The dialog's checked row must follow the saved choice each time it is reopened.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.proximaActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServidorDeTeste;

/** A calculadora de desconto: valor digitado, desconto e total pelo tipo de pagamento da configuracao. */
@RunWith(RobolectricTestRunner.class)
public class CalculadoraDescontoTest {

    @After
    public void tearDown() {
        ServidorDeTeste.parar();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Abre a escolha do tipo de pagamento e devolve o dialogo. */
    private static AlertDialog escolha(Activity tela) {
        tela.findViewById(R.id.layTipoPagamento).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void descontoPorTipoDePagamento() throws Exception {
        ServidorDeTeste.iniciar();
        ServidorDeTeste.logar();
        Activity menu = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        menu.findViewById(R.id.layCalculadora).performClick();
        Activity tela = Robolectric.buildActivity(CalculadoraDescontoActivity.class,
                proximaActivity(menu, CalculadoraDescontoActivity.class)).setup().get();
        assertEquals("R$", texto(tela, R.id.txtSiglaMoeda));

        EditText valor = tela.findViewById(R.id.edtValorCorrida);
        // Digits are appended one at a time, as typing would add them, so each change goes through
        // the field's formatting; 4000 ends as "40,00", the last two digits being cents.
        for (char c : "4000".toCharArray()) {
            valor.append(String.valueOf(c));
        }
        assertEquals("40,00", valor.getText().toString());
        assertEquals("0%", texto(tela, R.id.txtValorDesconto)); // Dinheiro, o primeiro tipo
        assertEquals("R$ 40,00", texto(tela, R.id.txtValorTotal));

        AlertDialog dialogo = escolha(tela);
        assertEquals(0, dialogo.getListView().getCheckedItemPosition());
        // Row 4 is the fifth type; with 10% off, 40,00 − 4,00 gives the 36,00 asserted below.
        assertEquals("Cartão App (10% off)", dialogo.getListView().getAdapter().getItem(4).toString());
        shadowOf(dialogo).clickOnItem(4);
        assertEquals("Cartão App", texto(tela, R.id.txtPagamento));
        assertEquals("10%", texto(tela, R.id.txtValorDesconto));
        assertEquals("R$ 36,00", texto(tela, R.id.txtValorTotal));
        // A new dialog is opened here, so the checked row 4 must come from the saved choice, not
        // from the earlier dialog.
        assertEquals(4, escolha(tela).getListView().getCheckedItemPosition());
    }
}
