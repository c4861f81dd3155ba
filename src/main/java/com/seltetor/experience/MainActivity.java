/*
 * Signs the user in with Google, finds their player record on the game server and then opens
 * either the game information screen or registration. onStart picks a path from the last signed-in
 * account and the player stored in shared preferences: a lookup by email (logon), a status check
 * at most once a day (checkPlayerStatus), or sign-out. Network calls run on plain worker threads.
 * These threads write the shared account, player and bundle fields and end in updateUI,
 * registerPlayer or alertOkSignOut, which move view work to the UI thread. The Firebase token
 * fetch starts in onCreate so the token is saved before sendRegistrationToServer needs it. A
 * forced-update dialog can close the screen on create and on each resume.
 */
package com.seltetor.experience;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seltetor.experience.player.RegistrationActivity;
import com.seltetor.experience.utils.ForceUpdateChecker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.GameInformationActivity;
import com.torrerix.lib.core.assets.LocalPersistence;
import com.torrerix.lib.core.service.ServiceDataProvider;
import com.torrerix.lib.core.ui.IconType;
import com.torrerix.lib.core.utils.NetworkConnectionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import syrolin.beans.Player;
import syrolin.rest.response.Response;
import syrolin.rest.response.config.ResponseFindConfig;
import syrolin.rest.response.player.ResponseGetPlayerDetails;
import syrolin.utils.PocketRealmsConstants;

/**
 * Listens for clicks on the sign-in button and receives the update-needed callback from
 * ForceUpdateChecker.
 */
public class MainActivity extends BaseActivity
        implements
        View.OnClickListener,
        ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Request code that links the sign-in intent started in onClick to the result handled in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 9000;

    private static final String TAG = "DstvExperience";

    private SignInButton signInButton;
    private TextView welcomeHeadingTextView;
    private TextView welcomeInstructiontextView;

    /**
     * Holds the alert that alertOkSignOut is showing, so a newer alert can dismiss it first.
     */
    private AlertDialog alertOk;

    private Bitmap profileImage;

    /**
     * Written by the instance-id listener on the main thread and read by worker threads in
     * retrieveFirebaseToken; volatile makes that write visible to them.
     */
    private volatile String firebaseToken;

    /**
     * Steps run in a fixed order: the bundle first, since later steps read and write it, then
     * shared preferences, which the token save and the player lookup need. The token fetch is only
     * started here, because on the main thread retrieveFirebaseToken does not wait for the result.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get intent extras
        bundle = getIntent().getExtras();
        // Falls back to an empty bundle when the intent has no extras, so the later put and remove
        // calls on it need no null check.
        if (bundle == null) {
            bundle = new Bundle();
        }
        context = MainActivity.this;
        // check if google play services available
        isGooglePlayServicesAvailable(MainActivity.this.context);
        // get the device shared preferences
        sharedPreferences = getSharedPreferences("com.torrerix.1898727162126761452-pkr", MODE_PRIVATE);
        // fetch the device token now, so that it is saved before a sign-in needs it
        retrieveFirebaseToken();
        // attempt to get player from shared preferences
        this.player = LocalPersistence.retrievePlayerFromSharedPrefs(sharedPreferences, context);
        // if player not in shared preferences, try to get from bundle
        if (player == null) {
            // Reached only when shared preferences hold no player. The extra may be missing too,
            // which leaves player null and sends onStart to logon or to the sign-in widgets.
            this.player = (Player) bundle.getSerializable("PLAYER_DETAILS");
        }
        // Set the content view
        setContentView(R.layout.activity_main);
        // check if firebase app is initialised
        if (FirebaseApp.getApps(this).isEmpty()) {
            // Without an initialised Firebase app the forced-update check is skipped, both here
            // and in onResume.
            Log.e(TAG, "Firebase app not initliased..");
        } else {
            Log.e(TAG, "Firebase App initialised: " + FirebaseApp.getApps(this).size());
            // check if version is upto date..
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        }
        // check if permissions enabled moving forward..
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API level M, permissions are granted at run time, so they are requested when
            // they are not all enabled.
            if (!arePermissionsEnabled()) {
                requestPermissions();
            }
        }
        // init google signin client
        googleSignInClient = getGoogleSignInClient("YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com");
        // Looked up after setContentView. updateUI makes these three views visible when no
        // signed-in player is found.
        welcomeHeadingTextView = findViewById(R.id.welcome_headline);
        welcomeInstructiontextView = findViewById(R.id.welcome_instruction);
        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
    }

    /**
     * Chooses the start path. With no earlier Google account, or with a blacklisted email, the
     * user is signed out. Otherwise a stored player gets a status check, a missing player is
     * looked up online, and offline with no player the sign-in widgets are shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        account = getLastSignedInAccount();
        if (account != null) {
            if (PocketRealmsConstants.getBlacklist().contains(account.getEmail())) {
                signOut();
            } else {
                // Only the lookup needs a connection. With a stored player the status check runs
                // even offline, because an unreachable server lets it go on to the game screen.
                if (player == null && NetworkConnectionUtil.hasInternetConnection(context)) {
                    logon();
                } else if (player != null) {
                    checkPlayerStatus(player.getPlayerId());
                } else {
                    // offline with no stored player: nothing to look up, so sign-in is offered
                    updateUI();
                }
            }
        } else {
            // Even with no earlier sign-in, signOut runs so that stored player data is cleared and
            // the sign-in widgets appear.
            signOut();
        }
    }

    /**
     * Repeats the update check on every resume, including right after onCreate on a fresh launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check if firebase app is initialised
        if (!FirebaseApp.getApps(this).isEmpty()) {
            // check if version is upto date..
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        }
    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // Both buttons leave this screen: update opens the store link passed in by the checker,
        // and the other button finishes the activity.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.alertDialog)
                .setTitle(getString(R.string.new_version_title))
                .setMessage(getString(R.string.new_version_message))
                .setPositiveButton(getString(R.string.update_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(updateUrl);
                            }
                        })
                .setNegativeButton(getString(R.string.update_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
        dialog.show();
        // The listeners are attached after show(). The key listener returns true for every key, so
        // it consumes all keys; on release of the back key it dismisses the dialog and finishes
        // the activity.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        finish();
                    }
                }
                return true;
            }
        });
        // Cancelling by any other route also finishes the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                // The result comes back to onActivityResult under RC_SIGN_IN.
                startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed, and the catch below then
                // shows the sign-in widgets.
                account = task.getResult(ApiException.class);
                if (PocketRealmsConstants.getBlacklist().contains(account.getEmail())) {
                    signOut();
                } else {
                    // The lookup runs off the main thread. This thread also calls
                    // retrieveFirebaseToken, which waits there for the token, so a first sign-in
                    // can send it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ResponseGetPlayerDetails responseGetPlayerDetails = new ServiceDataProvider(BuildConfig.API_ENDPOINT,
                                    context).findPlayer(account.getEmail());
                            // A null or not-OK response means the server gave no usable answer;
                            // the alert's OK button signs the user out.
                            if (responseGetPlayerDetails != null && responseGetPlayerDetails.isOk()) {
                                player = responseGetPlayerDetails.getPlayer();
                                // save profile image to shared preferences
                                LocalPersistence.savePlayerProfileImageToSharedPrefs(sharedPreferences, context, account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
                                // An OK response with a player means a registered user. The player
                                // is saved and the token sent, which leads to updateUI, or to
                                // sign-out when no token is available.
                                if (player != null) {
                                    LocalPersistence.savePlayerToSharedPrefs(sharedPreferences, context, player);
                                    sendRegistrationToServer(player, retrieveFirebaseToken());
                                } else { // player has not been found - check with user if they have registered
                                    // An OK response without a player starts registration, with a
                                    // new player that carries only the signed-in email.
                                    player = new Player();
                                    player.setEmail(account.getEmail());
                                    registerPlayer(player);
                                }
                            } else {
                                alertOkSignOut(getString(R.string.server_connection_error),
                                        getString(R.string.server_connection_error_rationale), IconType.ERROR);
                            }
                        }
                    }).start();
                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Log.e(TAG, "Sign in failed. Code: " + e.getStatusCode());
                // Shows the sign-in widgets unless both account and player are already set.
                updateUI();
            }
        }
    }

    /**
     * Called from onStart when a Google account is signed in but no player is stored; it looks the
     * player up by email on a worker thread. Unlike a fresh sign-in, an OK response without a
     * player signs the user out instead of starting registration.
     */
    private void logon() {
        Log.e(TAG, "logon");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseGetPlayerDetails responseGetPlayerDetails = new ServiceDataProvider(BuildConfig.API_ENDPOINT,
                        context).findPlayer(account.getEmail());
                if (responseGetPlayerDetails != null && responseGetPlayerDetails.isOk()) {
                    player = responseGetPlayerDetails.getPlayer();
                    if (player != null) {
                        // Also kept in the bundle, which updateUI passes on to the next activity.
                        bundle.putSerializable("PLAYER_DETAILS", player);
                        // save player to shared preferences
                        LocalPersistence.savePlayerToSharedPrefs(sharedPreferences, context, player);
                        // save profile image to shared preferences
                        LocalPersistence.savePlayerProfileImageToSharedPrefs(sharedPreferences, context, account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
                        // send token to server
                        sendRegistrationToServer(player, retrieveFirebaseToken()); // add firebase token to server
                    } else {
                        signOut();
                    }
                } else {
                    // The server gave no usable answer; the user sees the error and is signed out
                    // on OK.
                    alertOkSignOut(getString(R.string.server_connection_error),
                            getString(R.string.server_connection_error_rationale), IconType.ERROR);
                }
            }
        }).start();
    }

    /**
     * Ends the Google session. The cleanup then runs in a listener tied to this activity: it drops
     * account and player, removes the stored player, profile image and bundle entry, and calls
     * updateUI, which shows the sign-in widgets because account is now null. The cleanup runs
     * whether or not the Google sign-out succeeded.
     */
    @Override
    public void signOut() {
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        account = null;
                        player = null;
                        LocalPersistence.removePlayerFromSharedPrefs(sharedPreferences, context);
                        LocalPersistence.removePlayerProfileImageFromSharedPrefs(sharedPreferences, context);
                        bundle.remove("PLAYER_DETAILS");
                        updateUI();
                    }
                });
    }

    // checks the player status with the server at most once a day
    private void checkPlayerStatus(final String playerId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long millisSinceLastStatusCheck = getMillisSinceLastPlayerStatusCheck();
                // 86400 seconds is 24 hours. A check 23 h 59 min ago gives 86340, so the server is
                // skipped; Long.MAX_VALUE from a missing time gives far more, so a check runs.
                if ((millisSinceLastStatusCheck / 1000) >= 86400L) {
                    final ResponseGetPlayerDetails responseGetPlayerDetails = new ServiceDataProvider(BuildConfig.API_ENDPOINT,
                            context).checkPlayer(playerId);
                    // No response, or a system error (as when the server cannot be reached), leaves
                    // the stored check time unchanged, so the next start tries the server again,
                    // and the player goes on to the game.
                    if (responseGetPlayerDetails != null
                            && responseGetPlayerDetails.getProblem() != Response.Problem.SYSTEM_ERROR) { // update last check details
                        // The check time is stored for any other response, including one that is
                        // not OK and leads to sign-out.
                        LocalPersistence.updateLastPlayerStatusCheckTime(sharedPreferences, context);
                        // An OK response with no player means the server no longer knows this
                        // player, so the user is signed out.
                        if (responseGetPlayerDetails.isOk()) { // player detail received for user
                            if (responseGetPlayerDetails.getPlayer() == null) { // no player found for user
                                signOut();
                            } else {
                                // get player photo from account and save to shared prefs
                                LocalPersistence.savePlayerProfileImageToSharedPrefs(sharedPreferences, context, account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
                                // The stored player is kept, and updateUI opens the game screen.
                                updateUI();
                            }
                        } else {
                            // Any other problem the server reports also signs the user out.
                            signOut();
                        }
                    } else {
                        // Server unreachable: the app goes on with the stored player.
                        updateUI();
                    }
                } else {
                    // get player photo from account and save to shared prefs
                    LocalPersistence.savePlayerProfileImageToSharedPrefs(sharedPreferences, context, account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
                    // Checked within the last day: no server call, straight to the game screen
                    // with the stored player.
                    updateUI();
                }
            }
        }).start();
    }

    /**
     * Returns the time since the last stored status check in milliseconds, truncated to whole
     * seconds. Both instants go through the "dd-MM-yyyy HH:mm:ss" format, so a check at
     * 10:00:00.900 and a current time of 10:00:01.100 give 1000, not 200. Returns Long.MAX_VALUE,
     * so that a check is due, when no time is stored (value not above 0) or when parsing fails.
     */
    private long getMillisSinceLastPlayerStatusCheck() {
        long differenceInMillis = Long.MAX_VALUE;
        try {
            final long lastStatusCheckTime = LocalPersistence.retrieveLastPlayerStatusCheckTime(sharedPreferences, context);
            if (lastStatusCheckTime > 0) {
                // Formatting both instants to whole seconds and parsing them back drops the
                // milliseconds. Both use the device's default time zone, so the zone offset
                // cancels out in the difference.
                final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                final Date previousDate = new Date();
                previousDate.setTime(lastStatusCheckTime);
                final String currentDateString = format.format(Calendar.getInstance().getTime());
                final String previousDateString = format.format(previousDate);
                final Date d1 = format.parse(currentDateString);
                final Date d2 = format.parse(previousDateString);
                // Negative when the stored time is later than now; that is below 86400 seconds, so
                // no check runs.
                differenceInMillis = d1.getTime() - d2.getTime();
            }
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return differenceInMillis;
    }

    /**
     * Sends the device's Firebase token to the server for this player, together with the device's
     * ANDROID_ID. The server's reply is not inspected, and updateUI follows either way. A null
     * player or a null or empty token signs the user out instead.
     */
    private void sendRegistrationToServer(final Player player, final String token) {
        if (player == null || token == null || token.isEmpty()) {
            signOut();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Adding token");
                    final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    new ServiceDataProvider(BuildConfig.API_ENDPOINT,
                            context).addPlayerFirebaseToken(player.getPlayerId(), token, deviceId);
                    updateUI();
                }
            }).start();
        }
    }

    /**
     * Fetches the terms text under the config key "app.terms". It then opens RegistrationActivity
     * with a bundle carrying the new player and the terms, and finishes this screen. Nothing is
     * done while the activity is finishing, and if the lookup fails, no activity is started and no
     * message is shown.
     */
    private void registerPlayer(final Player player) {
        if (!isFinishing()) {
            bundle.putSerializable("PLAYER_DETAILS", player);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ResponseFindConfig responseFindConfig = new ServiceDataProvider(BuildConfig.API_ENDPOINT,
                            context).findConfig("app.terms");
                    if (responseFindConfig != null && responseFindConfig.isOk()) {
                        String tncText = responseFindConfig.getConfig().getConfigValue();
                        bundle.putString("PLAYER_TERMS", tncText);
                        Intent playerIntent = new Intent(context, RegistrationActivity.class);
                        playerIntent.putExtras(bundle);
                        startActivity(playerIntent);
                        finish();
                    }
                }
            }).start();
        }
    }

    /**
     * Called from both the main thread and worker threads. With an account and a player, it passes
     * the bundle, holding the launcher endpoint, the player and the handle, to
     * GameInformationActivity without finishing this activity. Otherwise it makes the sign-in
     * widgets visible on the UI thread; nothing in this class hides them again.
     */
    private void updateUI() {
        if (!isFinishing()) {
            if (account != null && player != null) {
                bundle.putString("BARCODE_CONTENT", BuildConfig.LAUNCHER_ENDPOINT);
                bundle.putSerializable("PLAYER_DETAILS", player);
                bundle.putString("PlayerHandle", player.getHandle());
                Intent gameInformationIntent = new Intent(this, GameInformationActivity.class);
                gameInformationIntent.putExtras(bundle);
                // Set both in the bundle and straight on the intent; the direct extra is written
                // after putExtras, so it is the value the next screen reads.
                gameInformationIntent.putExtra("BARCODE_CONTENT", BuildConfig.LAUNCHER_ENDPOINT);
                startActivity(gameInformationIntent);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        welcomeHeadingTextView.setVisibility(View.VISIBLE);
                        welcomeInstructiontextView.setVisibility(View.VISIBLE);
                        signInButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * The instance-id listener completes later, on the main thread. There this call returns the
     * token left in the field by an earlier completion, and saved to shared preferences; a worker
     * thread waits for the listener, so that a first sign-in gets the token. It falls back to the
     * token in shared preferences when the field is null or empty.
     */
    private String retrieveFirebaseToken() {
        // Counted down once the listener runs, whether or not the fetch succeeded, so a waiting
        // worker is released on failure too.
        final CountDownLatch fetched = new CountDownLatch(1);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            firebaseToken = task.getResult().getToken();
                            LocalPersistence.saveFirebaseTokenToSharedPrefs(sharedPreferences, context, firebaseToken);
                        }
                        fetched.countDown();
                    }
                });
        // Only worker threads wait. The listener runs on the main thread, so waiting there would
        // block the very thread that must count down.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                fetched.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and falls through to the field or the stored token.
                Thread.currentThread().interrupt();
            }
        }
        // For example, a failed fetch on a worker leaves the field null, so the token saved by an
        // earlier run is returned. If none was saved, the result may be null or empty, and
        // sendRegistrationToServer then signs the user out.
        if (firebaseToken == null || firebaseToken.isEmpty()) {
            firebaseToken = LocalPersistence.retrieveFirebaseTokenFromSharedPrefs(sharedPreferences, context);
        }
        return firebaseToken;
    }

    /*
        Subscribe to the Rugby messaging topic
     */
    private void subscribeToRugbyMessaging() {
        // Subscribes to the fixed topic and only logs whether it worked; nothing else reads the
        // outcome.
        FirebaseMessaging.getInstance().subscribeToTopic("Rugby")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = getString(R.string.msg_subscribed);
                        if (!task.isSuccessful()) {
                            msg = getString(R.string.msg_subscribe_failed);
                        }
                        Log.d(TAG, msg);
                    }
                });
    }

    /*
        SHOW alert dialog with OK ONLY
     */
    public void alertOkSignOut(final String title, final String message, final IconType iconType) {
        // Can be called from worker threads, because the dialog is built on the UI thread. Nothing
        // is shown once the activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps one alert on screen: an earlier alert is dismissed first.
                    if (alertOk != null) {
                        alertOk.dismiss();
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    // Not cancelable, so OK is the only way to close it.
                    builder.setCancelable(false);
                    // ALERT and ERROR use the same icon, WARNING its own; a null type shows none.
                    if (iconType == IconType.ALERT) {
                        builder.setIcon(R.drawable.ic_error_outline_24px);
                    } else if (iconType == IconType.ERROR) {
                        builder.setIcon(R.drawable.ic_error_outline_24px);
                    } else if (iconType == IconType.WARNING) {
                        builder.setIcon(R.drawable.ic_warning_24px);
                    }
                    // OK cancels the dialog and then signs out, which clears the stored player
                    // data and shows the sign-in widgets.
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    // sign out on OK
                                    signOut();
                                }
                            });
                    // Kept in alertOk so the next call can dismiss it.
                    alertOk = builder.create();
                    alertOk.show();
                }
            });
        }
    }
}
