/*
 * Receives a contact list, which may be null, along with the context needed to build it.
 */
package com.ralmeto.adoosapp.interfaces;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralmeto.adoosapp.models.Contact;

import java.util.List;

public interface ContactListRequester {

    void processContactList(@Nullable List<Contact> contacts);

    Context getContext();
}
