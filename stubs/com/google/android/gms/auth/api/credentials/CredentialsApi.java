// Stand-in for Google Play services Smart Lock (com.google.android.gms.auth.api.credentials.CredentialsApi):
// credentials saved in this process. A request finds none unless one was saved; a single match is
// returned at once, several (or any after disableAutoSignIn) need the chooser screen
// (SignInHubActivity), which picks the most recently saved one.
package com.google.android.gms.auth.api.credentials;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved credentials live in a static in-memory list shared by every client and lost with the
 * process, unlike Play services, which keeps them on the device; the client argument is read only
 * for the chooser intent's context.
 */
public class CredentialsApi {

    private static final List<Credential> saved = new ArrayList<>();
    private static boolean autoSignInDisabled;

    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        synchronized (saved) {
            for (int i = saved.size() - 1; i >= 0; i--) {
                Credential c = saved.get(i);
                if (c.getId().equals(credential.getId()) && equal(c.getAccountType(), credential.getAccountType())) {
                    saved.remove(i);
                }
            }
            saved.add(credential);
            autoSignInDisabled = false;
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        List<Credential> found = new ArrayList<>();
        synchronized (saved) {
            for (Credential c : saved) {
                if (c.getAccountType() == null ? request.isPasswordLoginSupported()
                        : request.getAccountTypes().contains(c.getAccountType())) {
                    found.add(c);
                }
            }
        }
        if (found.isEmpty()) {
            return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
        }
        Credential latest = found.get(found.size() - 1);
        if (found.size() == 1 && !autoSignInDisabled) {
            return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SUCCESS), latest));
        }
        Intent chooser = new Intent(client.getContext(), SignInHubActivity.class).putExtra(Credential.EXTRA_KEY, latest);
        return new PendingResult<>(new CredentialRequestResult(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, chooser), null));
    }

    public PendingResult<Status> disableAutoSignIn(GoogleApiClient client) {
        autoSignInDisabled = true;
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
