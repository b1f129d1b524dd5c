// Stand-in for the Stripe Android SDK (com.stripe.exception.CardException): a card refused, with a
// Stripe error code such as "card_declined".
package com.stripe.exception;

public class CardException extends StripeException {

    private final String code;

    public CardException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
