/*
 * Validates and generates identifiers made of nine base digits followed by two check digits, each
 * computed from a weighted sum modulo 11.
 */
package br.com.belrenex.taxi.drivermachine.util;

public class IdentifierUtil
{

    /**
     * Only the length is checked here; non-digit characters make calcDigVerif throw
     * NumberFormatException.
     */
    public static boolean validaCPF(String cpf)
    {

        if (cpf.length() != 11)
        {
            return false;
        }

        String num = cpf.substring(0, 9);
        return calcDigVerif(num).equals(cpf.substring(9, 11));
    }

    /**
     * Weights start at 10 and fall by one per digit; a remainder of 0 or 1 gives 0, otherwise 11
     * minus the remainder. The second sum starts at weight 11 and adds the first check digit times
     * 2. Example: "111444777" sums to 162, remainder 8, first digit 3; then 198 + 6 = 204,
     * remainder 6, second digit 5, giving "35".
     */
    private static String calcDigVerif(String num)
    {
        Integer primDig, segDig;
        int soma = 0;
        int peso = 10;
        int i;
        for (i = 0; i < num.length(); i++)
            soma += Integer.parseInt(num.substring(i, i + 1)) * peso--;

        if (soma % 11 == 0 | soma % 11 == 1)
        {
            primDig = new Integer(0);
        } else
        {
            primDig = new Integer(11 - (soma % 11));
        }

        soma = 0;
        peso = 11;
        for (i = 0; i < num.length(); i++)
            soma += Integer.parseInt(num.substring(i, i + 1)) * peso--;

        soma += primDig.intValue() * 2;
        if (soma % 11 == 0 | soma % 11 == 1)
        {
            segDig = new Integer(0);
        } else
        {
            segDig = new Integer(11 - (soma % 11));
        }

        return primDig.toString() + segDig.toString();

    }

    /**
     * Nine random digits from Math.random plus their computed check digits, so the result always
     * passes validaCPF.
     */
    public static String geraCPF()
    {
        String iniciais = "";
        Integer numero;
        for (int i = 0; i < 9; i++)
        {
            numero = new Integer((int) (Math.random() * 10));
            iniciais += numero.toString();
        }
        return iniciais + calcDigVerif(iniciais);
    }
}
