// Stand-in for the Stripe Android SDK (com.stripe.android.Stripe): no card is charged here. Every
// token request is refused with a "card_declined" CardException, unless a test calls
// setTestHookAcceptCards(true): then a valid card gets a stand-in token ("tok_standin_...") and an
// invalid one an "invalid_card" error. Answers reach the callback on the main thread.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;
import com.stripe.exception.CardException;

public class Stripe {

    private static volatile boolean testHookAcceptCards;
    private static int issued;

    /** For tests only: lets valid cards be given tokens (false, the default, declines every card). */
    public static void setTestHookAcceptCards(boolean accept) {
        testHookAcceptCards = accept;
    }

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.length() == 0) {
            throw new AuthenticationException("Invalid Publishable Key: the key is empty.");
        }
        if (publishableKey.startsWith("sk_")) {
            throw new AuthenticationException("Invalid Publishable Key: a secret key was given.");
        }
    }

    public void createToken(final Card card, final TokenCallback callback) {
        final Token token;
        final Exception error;
        if (!testHookAcceptCards) {
            token = null;
            error = new CardException("Your card was declined.", "card_declined");
        } else if (!card.validateCard()) {
            token = null;
            error = new CardException("Your card's details are invalid.", "invalid_card");
        } else {
            synchronized (Stripe.class) {
                token = new Token("tok_standin_" + (++issued), card);
            }
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    callback.onSuccess(token);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
