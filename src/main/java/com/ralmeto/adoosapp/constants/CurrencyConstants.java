package com.ralmeto.adoosapp.constants;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Currency symbols and price formatting from ISO 4217 codes (java.util.Currency).
 */
public class CurrencyConstants {

    /**
     * The symbol of an ISO code in the default locale; a text that is no ISO code is returned
     * as it is.
     */
    public static String getCurrencySymbol(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException | NullPointerException e) {
            return currencyCode;
        }
    }

    /**
     * The ISO code whose symbol is the given one (the default locale's currency first); a text
     * that is already a code is returned as it is, an unknown symbol gives null.
     */
    public static String getCurrencyCode(String currencySymbol) {
        try {
            return Currency.getInstance(currencySymbol).getCurrencyCode();
        } catch (IllegalArgumentException | NullPointerException e) {
            // not a code: look the symbol up below
        }
        try {
            Currency local = Currency.getInstance(Locale.getDefault());
            if (local.getSymbol().equals(currencySymbol)) {
                return local.getCurrencyCode();
            }
        } catch (IllegalArgumentException e) {
            // the default locale has no currency
        }
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getSymbol().equals(currencySymbol)) {
                return currency.getCurrencyCode();
            }
        }
        return null;
    }

    /**
     * The amount with the currency's symbol, in the default locale; whole amounts show no
     * decimals.
     */
    public static String formatPrice(double amount, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            format.setCurrency(Currency.getInstance(currencyCode));
        } catch (IllegalArgumentException | NullPointerException e) {
            NumberFormat number = NumberFormat.getNumberInstance();
            number.setMaximumFractionDigits(2);
            return number.format(amount) + (currencyCode == null ? "" : " " + currencyCode);
        }
        format.setMinimumFractionDigits(amount == Math.rint(amount) ? 0 : 2);
        format.setMaximumFractionDigits(amount == Math.rint(amount) ? 0 : 2);
        return format.format(amount);
    }

    /**
     * Throws NumberFormatException when the price is not a number.
     */
    public static String formatPrice(String amount, String currencyCode) {
        return formatPrice(Double.parseDouble(amount), currencyCode);
    }
}
