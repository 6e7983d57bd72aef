/*
 * Checks the money mask: digits typed one by one become a value with a comma before the last two
 * digits and dots between thousands, letters are dropped, and unmask turns the text back into a
 * dot-decimal number.
 */
package br.com.belrenex.taxi.drivermachine.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditTextMaskTest {

    private EditText campoComMascara() {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        // With 2 the watcher keeps two decimal places, as every expected value below shows.
        campo.addTextChangedListener(EditTextMask.insert(campo, 2));
        return campo;
    }

    private EditText digitar(String digitos) {
        EditText campo = campoComMascara();
        for (char c : digitos.toCharArray()) {
            // append adds one character per call, so the watcher runs after each digit as if it
            // were typed.
            campo.append(String.valueOf(c));
        }
        return campo;
    }

    @Test
    public void digitosViramValorEmReaisComVirgulaEPontoDeMilhar() {
        // "123456" shifts through the mask to "1.234,56"; unmask drops the thousands dot and makes
        // the comma a dot, giving "1234.56".
        EditText campo = digitar("123456");
        assertEquals("1.234,56", campo.getText().toString());
        assertEquals("1234.56", EditTextMask.unmask(campo.getText().toString()));
        assertEquals("1.250.000,00", digitar("125000000").getText().toString());
    }

    @Test
    public void letraDigitadaEhRemovida() {
        EditText campo = campoComMascara();
        // The letter typed after "5" is removed, leaving five cents as "0,05".
        campo.append("5");
        campo.append("x");
        assertEquals("0,05", campo.getText().toString());
    }
}
