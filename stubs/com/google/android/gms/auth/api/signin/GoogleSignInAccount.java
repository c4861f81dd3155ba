package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stands in for Google Sign-In's GoogleSignInAccount (play-services-auth): an account by its
 * e-mail; stand-in accounts have no photo.
 */
public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
