/*
 * Formats an EditText as a currency amount while the user types, with a comma before the decimals
 * and dots between thousands groups. insert returns a TextWatcher whose onTextChanged calls
 * applyMaskForCurrency with an 11-digit limit. That method rejects a typed character other than a
 * digit, comma or dot, strips all separators, and rebuilds the text with the separators put back.
 * A boolean view tag keyed by the field's id marks edits the method makes itself, so the watcher
 * skips the change events those edits raise. unmask turns a masked value back into a plain number
 * string.
 */
package br.com.belrenex.taxi.drivermachine.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class EditTextMask
{

    /**
     * The watcher must be added to the same EditText passed in here, because the mask reads and
     * writes that field's text, not the CharSequence it receives.
     */
    public static TextWatcher insert(final EditText campo, final int casasDecimais)
    {

        return new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                applyMaskForCurrency(campo, s, start, count, 11, casasDecimais);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };
    }

    public static void applyMaskForCurrency(EditText editText, CharSequence charSequence, int start, int count, int maxSize, int casasDecimais)
    {

        if (editText.getTag(editText.getId()) == null)
        {
            editText.setTag(editText.getId(), false);
        }

        // The tag marks a change made by this method itself, which must not be masked again
        if ((Boolean) editText.getTag(editText.getId()))
        {
            editText.setTag(editText.getId(), false);
            return;
        }

        Editable vStr = editText.getText();

        // Looks only at the last character of the inserted range; an empty range or an empty field
        // passes.
        if (charSequence.toString().substring((start + count) > 0 ? (start + count) - 1 : (start + count), start + count).matches("[0-9,.]*") || charSequence.toString().equalsIgnoreCase(""))
        {
        } else
        {
            // The rejected character is deleted and the text is set again. The tag set before each
            // edit lets the nested call it causes clear the flag and return.
            editText.setTag(editText.getId(), true);
            vStr.delete((start + count) - 1 >= 0 ? (start + count) - 1 : 0, start + count);
            editText.setTag(editText.getId(), true);
            editText.setText(editText.getText());
            editText.setSelection((start + count) - 1 >= 0 ? (start + count) - 1 : 0);
            return;
        }

        // Parsing as a long drops leading zeros, so "0,053" after a typed 3 becomes "53" before
        // padding.
        String baseValueText = editText.getText().toString().trim().replaceAll(",", "").replaceAll("\\.", "");

        if (!baseValueText.equals(""))
        {
            baseValueText = Long.parseLong(baseValueText) + "";
        }

        // Digits beyond maxSize are cut from the right end.
        if (baseValueText.length() > maxSize)
        {
            baseValueText = baseValueText.substring(0, maxSize);
        }


        // Padding leaves at least one integer digit before the comma; for example, "53" with two
        // decimals becomes "053" and then "0,53".
        switch (casasDecimais)
        {

            case 2:

                if (baseValueText.equals(""))
                {
                    baseValueText = "000";
                } else if (baseValueText.length() == 1)
                {
                    baseValueText = "00" + baseValueText;
                } else if (baseValueText.length() == 2)
                {
                    baseValueText = "0" + baseValueText;
                }

                break;

            default:

                if (baseValueText.equals(""))
                {
                    baseValueText = "00";
                } else if (baseValueText.length() == 1)
                {
                    baseValueText = "0" + baseValueText;
                }

                break;
        }


        StringBuilder m = new StringBuilder(baseValueText);

        // Separators are inserted from right to left so earlier positions stay valid. With two
        // decimals, "123456789" becomes "1234567,89", then "1234.567,89", then "1.234.567,89".
        m.insert(baseValueText.length() - casasDecimais, ",");

        if (baseValueText.length() > 5)
        {
            m.insert(baseValueText.length() - (casasDecimais + 3), ".");
        }

        if (baseValueText.length() > 8)
        {
            m.insert(baseValueText.length() - (casasDecimais + 6), ".");
        }


        baseValueText = m.toString();


        // The replace below raises onTextChanged again, and this tag makes that call clear the
        // flag and return.
        editText.setTag(editText.getId(), true);
        vStr.replace(0, editText.getText().toString().trim().length(), baseValueText);
    }

    /**
     * Removes dots, hyphens, slashes and parentheses and turns commas into dots; for example,
     * "1.234,56" becomes "1234.56".
     */
    public static String unmask(String s)
    {
        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[,]", ".");
    }

}
