// Stand-in for the Stripe Android SDK (com.stripe.exception.StripeException).
package com.stripe.exception;

public abstract class StripeException extends Exception {
    protected StripeException(String message) {
        super(message);
    }
}
