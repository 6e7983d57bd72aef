/*
 * Identifies a card brand from the leading digits of a digit string and checks the length that
 * brand expects. identificarCartao maps the prefix to a CartaoCreditoEnum constant. getBandeira
 * combines that constant with its ehValido length check and returns a display name, or an empty
 * string when either step fails. Each constant carries an int code that both of its switches use
 * to pick the name and the allowed length.
 */
package br.com.belrenex.taxi.drivermachine.util;

public class CreditCardUtil
{
    /**
     * Example: a 16-digit string starting with 53 maps to MASTERCARD and passes the 16-length
     * check, returning "MasterCard". The same prefix on 15 digits returns "".
     */
    public static String getBandeira(String cartao)
    {
        String retorno = "";
        CartaoCreditoEnum cartaoCredito = identificarCartao(cartao);
        if (cartaoCredito != null)
        {
            if (cartaoCredito.ehValido(cartao))
            {
                retorno = cartaoCredito.getBandeira();
            }
        }
        return retorno;
    }

    public static CartaoCreditoEnum identificarCartao(String creditCard)
    {
        // Empty input, anything shorter than 13 characters, and strings that Util.ehNumeroValido
        // refuses are rejected before any substring is taken, so the prefix reads below never run
        // past the end.
        if (Util.ehVazio(creditCard) || creditCard.length() < 13 || !Util.ehNumeroValido(creditCard))
        {
            return null;
        }

        int leftTwoDigits;
        // The order of the tests settles overlapping prefixes: a leading 4 is chosen before any
        // two-digit check runs.
        if ("4".equals(creditCard.substring(0, 1)))
        {
            //Visa
            return CartaoCreditoEnum.VISA;
        }
        leftTwoDigits = Integer.parseInt(creditCard.substring(0, 2));
        if (leftTwoDigits >= 51 && leftTwoDigits <= 55)
        {
            //MasterCard
            return CartaoCreditoEnum.MASTERCARD;
        } else if (leftTwoDigits == 36 || leftTwoDigits == 38)
        {
            //Diners Club
            return CartaoCreditoEnum.DINERSCLUB;
        } else if (leftTwoDigits == 34 || leftTwoDigits == 37)
        {
            //American Express
            return CartaoCreditoEnum.AMEX;
        } else if (leftTwoDigits == 35)
        {
            //JCB
            return CartaoCreditoEnum.JCB;
        } else if (leftTwoDigits == 65 || "6011".equals(creditCard.substring(0, 4)))
        {
            // Discover
            return CartaoCreditoEnum.DISCOVER;
        } else if ("6".equals(creditCard.substring(0, 1)) || "1".equals(creditCard.substring(0, 1)))
        {
            // Hipercard
            return CartaoCreditoEnum.HIPERCARD;
        }

        // Prefixes that no rule matches give null, such as a leading 0, 2, 7, 8 or 9, or 30 to 33,
        // 39, 50 and 56 to 59.
        return null;
    }

    public enum CartaoCreditoEnum
    {
        /**
         * The constructor argument is the code that getBandeira and ehValido switch on, so no two
         * constants may share one.
         */
        VISA(4), MASTERCARD(5), HIPERCARD(1),
        AMEX(3), DINERSCLUB(2), JCB(6), DISCOVER(7);

        private int cartao;

        private CartaoCreditoEnum(int cartao)
        {
            this.cartao = cartao;
        }

        public String getBandeira()
        {
            String retorno = "";
            switch (cartao)
            {
                case 1:
                    retorno = "Hipercard";
                    break;
                case 2:
                    retorno = "Diners Club";
                    break;
                case 3:
                    retorno = "Amex";
                    break;
                case 4:
                    retorno = "Visa";
                    break;
                case 5:
                    retorno = "MasterCard";
                    break;
                case 6:
                    retorno = "JCB";
                    break;
                case 7:
                    retorno = "Discover";
                    break;
            }

            return retorno;
        }

        /**
         * Checks only the length: code 1 accepts any length, code 2 needs 14, code 3 needs 15,
         * code 4 needs 13 or 16, and codes 5 to 7 need 16. The parameter shadows the field, so the
         * switch reads this.cartao.
         */
        public boolean ehValido(String cartao)
        {
            boolean retorno = false;

            switch (this.cartao)
            {
                case 1:
                    retorno = true;
                    break;
                case 2:
                    retorno = (cartao.length() == 14);
                    break;
                case 3:
                    retorno = (cartao.length() == 15);
                    break;
                case 4:
                    retorno = (cartao.length() == 13 || cartao.length() == 16);
                    break;
                case 5:
                    retorno = (cartao.length() == 16);
                    break;
                case 6:
                    retorno = (cartao.length() == 16);
                    break;
                case 7:
                    retorno = (cartao.length() == 16);
                    break;
            }

            return retorno;
        }
    }
}
