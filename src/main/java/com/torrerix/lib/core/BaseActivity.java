package com.torrerix.lib.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import syrolin.beans.Player;

/**
 * The base of the app's and the library's activities: the state they share (extras, preferences,
 * player, Google account) and the calls around Google sign-in, permissions and the store.
 */
public class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity";

    /**
     * The permissions the games need at run time (photos and code scans).
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};
    private static final int REQUEST_PERMISSIONS = 9001;

    protected Bundle bundle;
    protected Context context;
    protected SharedPreferences sharedPreferences;
    protected Player player;
    protected GoogleSignInClient googleSignInClient;
    protected GoogleSignInAccount account;

    /**
     * The backend's endpoint is the app's own (its BuildConfig.API_ENDPOINT), so the library calls
     * the same server as the app.
     */
    public static String getApiEndpoint(Context context) {
        try {
            return (String) Class.forName(context.getPackageName() + ".BuildConfig")
                    .getField("API_ENDPOINT").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No API_ENDPOINT in the app's BuildConfig", e);
        }
    }

    /**
     * Returns whether Google Play services are installed; sign-in and messaging need them.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Google Play services not installed");
            return false;
        }
    }

    public boolean arePermissionsEnabled() {
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions() {
        requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
    }

    public GoogleSignInClient getGoogleSignInClient(String serverClientId) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(this, options);
    }

    public GoogleSignInAccount getLastSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(this);
    }

    public void signOut() {
        googleSignInClient.signOut();
        account = null;
    }

    /**
     * Opens the store page at the given URL, e.g. to update the app.
     */
    public void redirectStore(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
