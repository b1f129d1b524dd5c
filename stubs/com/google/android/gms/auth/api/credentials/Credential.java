// Stand-in for Google Play services Smart Lock (com.google.android.gms.auth.api.credentials.Credential):
// a saved account (id, account type, name, picture).
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike Play services' Credential, this stub has no password, ID tokens or given and family
 * names; only id, account type, name and picture URI are kept and written to the parcel.
 */
public class Credential implements Parcelable {

    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String id;
    private final String accountType;
    private final String name;
    private final Uri profilePictureUri;

    private Credential(String id, String accountType, String name, Uri profilePictureUri) {
        this.id = id;
        this.accountType = accountType;
        this.name = name;
        this.profilePictureUri = profilePictureUri;
    }

    public String getId() {
        return id;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri() {
        return profilePictureUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(accountType);
        dest.writeString(name);
        dest.writeString(profilePictureUri == null ? null : profilePictureUri.toString());
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            String id = in.readString(), type = in.readString(), name = in.readString(), uri = in.readString();
            return new Credential(id, type, name, uri == null ? null : Uri.parse(uri));
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    public static class Builder {
        private final String id;
        private String accountType;
        private String name;
        private Uri profilePictureUri;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setAccountType(String accountType) {
            this.accountType = accountType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setProfilePictureUri(Uri profilePictureUri) {
            this.profilePictureUri = profilePictureUri;
            return this;
        }

        public Credential build() {
            return new Credential(id, accountType, name, profilePictureUri);
        }
    }
}
