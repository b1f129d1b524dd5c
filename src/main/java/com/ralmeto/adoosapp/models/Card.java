/*
 * Holds a payment card's details and turns them into a Stripe card for validation, type detection
 * and tokenization. When Gson honours @Expose, the security code and the Stripe card object are
 * skipped both ways. loadStripeCard builds the Stripe card from the stored fields and sets the
 * card type. Both constructors call it. validate, getStripeToken and getFormattedNumber rebuild
 * the Stripe card whenever it is null, as it is after Java deserialization because the field is
 * transient.
 */
package com.ralmeto.adoosapp.models;

import com.ralmeto.adoosapp.R;
import com.google.gson.annotations.Expose;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import java.io.Serializable;

public class Card implements Serializable {

    @Expose
    private boolean credit = true;

    @Expose
    private String number;
    @Expose
    private Integer expMonth;
    @Expose
    private Integer expYear;
    @Expose(serialize = false, deserialize = false)
    private transient com.stripe.android.model.Card mStripeCard;
    @Expose(serialize = false, deserialize = false)
    private String cvv;

    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String zipCode;
    /**
     * Set from the Stripe card's type string in loadStripeCard rather than passed in.
     */
    @Expose
    private CardType type;
    @Expose
    private boolean defaultCard = false;

    public Card(String number, int expMonth, int expYear, String cvv,
                String firstName, String lastName, String zipCode) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvv = cvv;
        this.firstName = firstName;
        this.lastName = lastName;
        this.zipCode = zipCode;
        loadStripeCard();
    }

    public Card(String number, Integer expMonth, Integer expYear, String cvv) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvv = cvv;
        loadStripeCard();
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    /**
     * Delegates to Stripe's own check on the cached Stripe card, not on the current field values.
     */
    public boolean validate() {
        if (mStripeCard == null) loadStripeCard();
        return mStripeCard.validateCard();
    }

    /**
     * Maps each type to its drawable. OTHER and any type not listed fall through to the generic
     * card icon.
     */
    public static int getImageResource(CardType type) {
        switch (type) {
            case VISA:
                return R.drawable.ic_visa;
            case MASTERCARD:
                return R.drawable.ic_mastercard;
            case AMERICAN_EXPRESS:
                return R.drawable.ic_amex;
            case DISCOVER:
                return R.drawable.ic_discover;
            case JCB:
                return R.drawable.ic_jcb;
            case DINERS:
                return R.drawable.ic_diners;
            case OTHER:
            default:
                return R.drawable.ic_card_generic;
        }
    }

    /**
     * The token arrives asynchronously through cb. On AuthenticationException a stack trace
     * is printed, and cb gets onError.
     */
    public void getStripeToken(final TokenCallback cb) {
        if (mStripeCard == null) loadStripeCard();
        try {
            Stripe stripe = new Stripe("YOUR_STRIPE_PUBLISHABLE_KEY");
            // The inner callback passes success and error on to cb unchanged.
            stripe.createToken(mStripeCard, new com.stripe.android.TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    cb.onSuccess(token);
                }

                @Override
                public void onError(Exception e) {
                    cb.onError(e);
                }
            });
        } catch (AuthenticationException e) {
            e.printStackTrace();
            cb.onError(e);
        }
    }

    /**
     * Does not rebuild the Stripe card, so a new code reaches validate, getStripeToken and
     * getFormattedNumber only after loadStripeCard runs again.
     */
    public void setSecurityCode(String cvv) {
        this.cvv = cvv;
    }

    public void setDefaultCard(boolean flag) {
        defaultCard = flag;
    }

    public boolean isDefault() {
        return defaultCard;
    }

    /**
     * Uses the type that loadStripeCard derived.
     */
    public int getImageResource() {
        return getImageResource(getType());
    }

    public void loadStripeCard() {
        // Rebuilds from the current fields on each call and replaces any earlier Stripe card and
        // type.
        com.stripe.android.model.Card.Builder builder = new com.stripe.android.model.Card.Builder(number, expMonth, expYear, cvv);
        // The cardholder name is set only when both parts exist, as "first last". The ZIP code is
        // optional on its own.
        if (firstName != null && lastName != null) {
            builder.name(firstName + " " + lastName);
        }
        if (zipCode != null) builder.addressZip(zipCode);
        mStripeCard = builder.build();
        type = getTypeFromString(mStripeCard.getType());
    }

    /**
     * Matches Stripe's type names without regard to case, e.g. "American Express" or "DINERS
     * CLUB". Any other name maps to OTHER, and a null name throws NullPointerException.
     */
    public static CardType getTypeFromString(String type) {
        switch(type.toUpperCase()) {
            case "VISA":
                return CardType.VISA;
            case "AMERICAN EXPRESS":
                return CardType.AMERICAN_EXPRESS;
            case "MASTERCARD":
                return CardType.MASTERCARD;
            case "DISCOVER":
                return CardType.DISCOVER;
            case "JCB":
                return CardType.JCB;
            case "DINERS CLUB":
                return CardType.DINERS;
            default :
                return CardType.OTHER;
        }
    }

    public String getNumber() {
        return number;
    }

    public String getFormattedNumber() {
        if (mStripeCard == null) loadStripeCard();
        // Shows only the last four digits: a number ending in 1234 gives "••••  1234", with two
        // spaces.
        return "••••  " + mStripeCard.getLast4();
    }

    public boolean isCredit() {
        return credit;
    }

    public boolean isDebit() {
        return !credit;
    }

    public String getSecurityCode() {
        return cvv;
    }

    public CardType getType() {
        return type;
    }

    public enum CardType {
        VISA,
        AMERICAN_EXPRESS,
        MASTERCARD,
        OTHER,
        DISCOVER,
        DINERS,
        JCB;

        /**
         * OTHER, and any case not listed, reads as "Other".
         */
        public String getDisplayName() {
            switch (this) {
                case VISA:
                    return "Visa";
                case MASTERCARD:
                    return "MasterCard";
                case AMERICAN_EXPRESS:
                    return "American Express";
                case DISCOVER:
                    return "Discover";
                case JCB:
                    return "JCB";
                case DINERS:
                    return "Diners Club";
                case OTHER:
                default:
                    return "Other";
            }
        }
    }
}
