/*
 * Builds a PayPal payment URL whose business, currency and item name values are URL-encoded as
 * UTF-8, and whose amount is a plain decimal.
 */
package brivomex.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;

/**
 * Builds the link printed on a document so the client can pay it online.
 */
public class PayPalUtilities {

    public static String buildPayLink(String email, String currency, BigDecimal amount, String itemName) {
        try {
            // A null email gives an empty business value and a null amount gives 0.00; other
            // amounts round half up to two places, so 12.345 gives 12.35.
            return "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick"
                    + "&business=" + URLEncoder.encode(email == null ? "" : email, "UTF-8")
                    + "&currency_code=" + URLEncoder.encode(currency, "UTF-8")
                    + "&amount=" + (amount == null ? "0.00" : amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                    + "&item_name=" + URLEncoder.encode(itemName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after an encoding failure.
        return "";
    }
}
