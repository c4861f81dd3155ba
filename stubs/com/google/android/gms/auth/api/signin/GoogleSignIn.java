package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stands in for Google Sign-In's GoogleSignIn (play-services-auth). The host answers the sign-in
 * intent (action ACTION_SIGN_IN) with a result whose extra EXTRA_EMAIL names the account to sign
 * in; no extra means the sign-in was cancelled. The signed-in account is kept in the app's
 * preferences, as the real one keeps it, until the client signs out.
 */
public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "authAccount";

    /** Sign-in cancelled, as GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static Context lastContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        lastContext = activity.getApplicationContext();
        return new GoogleSignInClient(lastContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        final String email = storage(context).getString(EXTRA_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        storage(lastContext).edit().putString(EXTRA_EMAIL, email).commit();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    static SharedPreferences storage(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
