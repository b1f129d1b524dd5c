// Stand-in for the Stripe Android SDK (com.stripe.exception.AuthenticationException): a bad
// publishable key.
package com.stripe.exception;

public class AuthenticationException extends StripeException {
    public AuthenticationException(String message) {
        super(message);
    }
}
