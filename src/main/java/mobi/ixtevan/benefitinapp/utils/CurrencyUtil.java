package mobi.ixtevan.benefitinapp.utils;

import android.content.Context;

import java.util.Currency;

public class CurrencyUtil {

    /**
     * The ISO 4217 alphabetic code of a numeric one ("048" gives "BHD"), from the JDK's currency
     * data; "" when none has that number.
     */
    public static String getCurrencyCodeFromNumericCode(Context context, String numericCode) {
        int number = Integer.parseInt(numericCode);
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() == number) {
                return currency.getCurrencyCode();
            }
        }
        return "";
    }
}
