// Stand-in for the Stripe Android SDK (com.stripe.android.model.Card): card details, the brand
// read from the number's prefix, and the local checks (Luhn number, expiry, CVC).
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String name;
    private final String addressZip;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this(number, expMonth, expYear, cvc, null, null);
    }

    private Card(String number, Integer expMonth, Integer expYear, String cvc, String name, String addressZip) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
        this.name = name;
        this.addressZip = addressZip;
    }

    public String getName() {
        return name;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }

    public String getType() {
        String n = number == null ? "" : number;
        if (n.startsWith("34") || n.startsWith("37")) return AMERICAN_EXPRESS;
        if (n.startsWith("60") || n.startsWith("64") || n.startsWith("65")) return DISCOVER;
        if (n.startsWith("35")) return JCB;
        if (n.matches("^(30[0-5]|309|36|38|39).*")) return DINERS_CLUB;
        if (n.startsWith("4")) return VISA;
        if (n.matches("^(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720).*")) return MASTERCARD;
        return UNKNOWN;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("\\d+")) return false;
        String type = getType();
        int length = AMERICAN_EXPRESS.equals(type) ? 15 : DINERS_CLUB.equals(type) ? 14 : 16;
        if (number.length() != length) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        return expYear > year || (expYear == year && expMonth >= month);
    }

    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d+")) return false;
        return AMERICAN_EXPRESS.equals(getType()) ? cvc.length() == 3 || cvc.length() == 4 : cvc.length() == 3;
    }

    /**
     * This stub's Builder takes the card details, a name and a ZIP code only, where the SDK's
     * Card.Builder also offers billing address lines, city, state, country and currency.
     */
    public static class Builder {
        private final String number;
        private final Integer expMonth;
        private final Integer expYear;
        private final String cvc;
        private String name;
        private String addressZip;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder addressZip(String addressZip) {
            this.addressZip = addressZip;
            return this;
        }

        public Card build() {
            return new Card(number, expMonth, expYear, cvc, name, addressZip);
        }
    }
}
