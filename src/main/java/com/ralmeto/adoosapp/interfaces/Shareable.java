/*
 * Supplies the activity and the Facebook callback manager used for sharing, plus one message per
 * channel. Every channel method except getShareMessage takes an item URL that may be null, so each
 * implementation must cope with a missing link.
 */
package com.ralmeto.adoosapp.interfaces;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.facebook.CallbackManager;

public interface Shareable {

    Activity getSharingActivity();

    CallbackManager getFacebookCallbackManager();

    String getShareMessage();

    String getFacebookShareMessage(@Nullable String itemUrl);

    String getWhatsappShareMessage(@Nullable String itemUrl);

    String getEmailShareMessageBody(@Nullable String itemUrl);

    String getEmailShareMessageSubject(@Nullable String itemUrl);

    String getTwitterShareMessage(@Nullable String itemUrl);

    String getMessengerShareMessage(@Nullable String itemUrl);
}
