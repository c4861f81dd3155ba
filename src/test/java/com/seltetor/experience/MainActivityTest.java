/*
 * Tests MainActivity's start-up paths against a backend server that is started before each test
 * and stopped after it. Each test builds MainActivity, signs in through AppHost, and then observes
 * the activities the app starts, the dialogs it shows, the shared preferences it keeps and the
 * backend's state. Tests that stop the backend, or that change static state such as the blacklist,
 * the backend config or SDK_INT, put it back in finally or by starting a new backend. That way
 * @After always has a server to stop, and later tests see the defaults. Registered players get
 * fresh e-mails from a static counter, so registrations never collide.
 */
package com.seltetor.experience;

import static com.seltetor.experience.AppHost.await;
import static com.seltetor.experience.AppHost.signIn;
import static com.seltetor.experience.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.iid.FirebaseInstanceId;
import com.seltetor.experience.player.RegistrationActivity;
import com.sun.net.httpserver.HttpServer;
import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.GameInformationActivity;
import com.torrerix.lib.core.assets.LocalPersistence;
import com.torrerix.lib.core.service.ServiceDataProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import syrolin.beans.Player;
import syrolin.rest.request.player.RequestAddFirebaseToken;
import syrolin.utils.PocketRealmsConstants;

/**
 * The app's first screen: sign-in, the daily account check, the forced update and sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityTest {

    /**
     * Static, so each knownPlayer call in the run registers a new e-mail and handle: known1 and
     * Known1, then known2 and Known2.
     */
    private static int players;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences the app keeps its player, token and check time in; tests read them through
     * LocalPersistence and write or clear them directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.torrerix.1898727162126761452-pkr", Context.MODE_PRIVATE);
    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        // A new server for each test; tests that stop it must start another one, because @After
        // calls stop on this field.
        backend = AppHost.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    /** A player the backend knows, under a new e-mail. */
    private Player knownPlayer() {
        Player player = new Player();
        player.setEmail("known" + (++players) + "@example.com");
        player.setHandle("Known" + players);
        // Registers through the app's own API client, and returns the backend's player, which
        // carries the id the intents are compared against.
        return new ServiceDataProvider(BaseActivity.getApiEndpoint(app), app).addPlayer(player).getPlayer();
    }

    private MainActivity start() {
        // setup runs the lifecycle through resume, so the checks done on create and on resume both
        // run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The app signs the player in and lands on the game screen. */
    private MainActivity signInToGame(Player player) {
        MainActivity main = start();
        signIn(main, player.getEmail());
        // Returns once the game's intent has been taken from the started-activity queue.
        started(GameInformationActivity.class);
        return main;
    }

    private static boolean signInOffered(MainActivity main) {
        // A visible sign-in button is what these tests treat as signed out.
        return main.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void knownPlayerLandsOnTheGameWithTheDeviceTokenRegistered() throws Exception {
        Player player = knownPlayer();
        MainActivity main = start();
        assertTrue(signInOffered(main));
        signIn(main, player.getEmail());

        Intent game = started(GameInformationActivity.class);
        // The game screen is always opened on the launcher endpoint as its barcode content.
        assertEquals(BuildConfig.LAUNCHER_ENDPOINT, game.getStringExtra("BARCODE_CONTENT"));
        assertEquals(player.getPlayerId(), ((Player) game.getSerializableExtra("PLAYER_DETAILS")).getPlayerId());
        assertEquals(player.getHandle(), game.getStringExtra("PlayerHandle"));
        // Building the game activity from this intent checks that it accepts these extras and does
        // not finish at once.
        assertFalse(Robolectric.buildActivity(GameInformationActivity.class, game).setup().get().isFinishing());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The token is sent to the backend off the main thread, so this polls the backend's map
        // until an entry matches both the player id and the token.
        await("the device token at the backend", () -> tokens().values().stream()
                .anyMatch(t -> t.getPlayerId().equals(player.getPlayerId()) && t.getToken().equals(token)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, RequestAddFirebaseToken> tokens() {
        try {
            // Reads BackendServer's private static map by reflection.
            Field tokens = BackendServer.class.getDeclaredField("tokens");
            tokens.setAccessible(true);
            synchronized (BackendServer.class) {
                // Copies under the BackendServer class lock, so the caller streams over a snapshot
                // and not over the live map.
                return Map.copyOf((Map<String, RequestAddFirebaseToken>) tokens.get(null));
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of throwing an unchecked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void newPlayerGoesToRegistrationWithTheTerms() {
        MainActivity main = start();
        // An e-mail the backend has no player for, so sign-in leads to registration.
        signIn(main, "new-player@example.com");

        Intent registration = started(RegistrationActivity.class);
        assertTrue(registration.getStringExtra("PLAYER_TERMS").startsWith("Terms of use"));
        assertEquals("new-player@example.com", ((Player) registration.getSerializableExtra("PLAYER_DETAILS")).getEmail());
        // MainActivity finishes once it has handed over to registration.
        await("sign-in finishing", main::isFinishing);
    }

    @Test
    public void serverErrorShowsADialogWhoseOkSignsOut() throws Exception {
        // The backend is down before start, so the sign-in calls fail and the app shows its
        // connection error.
        backend.stop(0);
        MainActivity main = start();
        signIn(main, "anyone@example.com");

        await("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.server_connection_error), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("sign-out", () -> signInOffered(main));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        // A new server replaces the stopped one, so @After stops a running server and later tests
        // find port 443 served.
        backend = AppHost.startBackend();
    }

    @Test
    public void blacklistedEmailIsSignedOut() {
        // The blacklist is static and shared, so the e-mail is removed in finally.
        PocketRealmsConstants.getBlacklist().add("banned@example.com");
        try {
            MainActivity main = start();
            signIn(main, "banned@example.com");
            await("sign-out", () -> signInOffered(main));
            assertNull(GoogleSignIn.getLastSignedInAccount(app));
        } finally {
            PocketRealmsConstants.getBlacklist().remove("banned@example.com");
        }
    }

    @Test
    public void signOutForgetsAccountAndPlayer() {
        MainActivity main = signInToGame(knownPlayer());
        // Reaching the game leaves the player stored in the preferences.
        assertTrue(LocalPersistence.retrievePlayerFromSharedPrefs(prefs, app) != null);

        main.signOut();
        await("sign-out", () -> signInOffered(main));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(LocalPersistence.retrievePlayerFromSharedPrefs(prefs, app));
    }

    @Test
    public void dailyCheckRunsOnceADayAndSignsOutAPlayerTheBackendNoLongerKnows() {
        Player player = knownPlayer();
        signInToGame(player);
        // Records a check now, so the next start skips the daily check.
        LocalPersistence.updateLastPlayerStatusCheckTime(prefs, app);
        // The id changes only locally; the backend does not know it, so any check signs the player
        // out.
        player.setPlayerId("unknown-to-the-backend");
        LocalPersistence.savePlayerToSharedPrefs(prefs, app, player);

        // checked less than a day ago: no check, on to the game
        start();
        // Reaching the game with the unknown id shows that no check ran.
        started(GameInformationActivity.class);

        // 25 * 3600 * 1000 = 90,000,000 ms, 25 hours ago, more than a day, so the next start
        // checks.
        prefs.edit().putLong("LAST_PLAYER_STATUS_CHECK", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        MainActivity main = start();
        await("sign-out", () -> signInOffered(main));
        // The failed check also clears the stored player.
        assertNull(LocalPersistence.retrievePlayerFromSharedPrefs(prefs, app));
    }

    @Test
    public void dailyCheckWithoutTheServerLetsThePlayerPlay() throws Exception {
        signInToGame(knownPlayer());
        prefs.edit().putLong("LAST_PLAYER_STATUS_CHECK", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // The check is now due but cannot reach the backend, and the app must still let the stored
        // player in.
        backend.stop(0);
        try {
            start();
            started(GameInformationActivity.class);
            assertTrue(LocalPersistence.retrievePlayerFromSharedPrefs(prefs, app) != null);
        } finally {
            backend = AppHost.startBackend();
        }
    }

    @Test
    public void updateDialogSendsToTheStoreOrCloses() {
        // One above the build's version code, so the app asks for an update.
        BackendServer.putConfig("app.version.required", String.valueOf(BuildConfig.VERSION_CODE + 1));
        BackendServer.putConfig("app.version.store_url", "https://store.example/experience");
        try {
            MainActivity main = start();
            // Two dialogs are shown in this flow; the latest is checked here, and the first is
            // declined below.
            await("the update dialog", () -> ShadowAlertDialog.getShownDialogs().size() == 2);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.new_version_title), shadowOf(dialog).getTitle());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button opens the store URL with ACTION_VIEW.
            started(i -> Intent.ACTION_VIEW.equals(i.getAction())
                    && "https://store.example/experience".equals(i.getDataString()), "the store");
            // onCreate and onResume both check: the first dialog declines
            ((AlertDialog) ShadowAlertDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            await("the app closing", main::isFinishing);
        } finally {
            // Resets the required version to 0, so later tests start without the update dialog.
            BackendServer.putConfig("app.version.required", "0");
        }
    }

    @Test
    public void deviceTokenIsSavedBeforeSignIn() {
        // The token is stored on start, before any sign-in.
        start();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                LocalPersistence.retrieveFirebaseTokenFromSharedPrefs(prefs, app));
    }

    @Test
    public void firstLogonWaitsForTheDeviceToken() throws Exception {
        Player player = knownPlayer();
        signInToGame(player);
        // Clearing the preferences drops the stored player and token, while the Google account
        // stays signed in.
        prefs.edit().clear().commit();

        // the signed-in account is looked up while the token's listener has not run yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().get();
        // Polls for up to 5 s without running the main looper, and leaves early only if the app
        // signs out while it waits for the token.
        long end = System.currentTimeMillis() + 5000;
        while (GoogleSignIn.getLastSignedInAccount(app) != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("still signed in", GoogleSignIn.getLastSignedInAccount(app) != null);
        started(GameInformationActivity.class);
        // After the game is reached, the sign-in button stays hidden.
        assertFalse(signInOffered(main));
    }

    @Test
    public void cameraPermissionIsAskedFromApi23() {
        // Saved so that finally can restore the static field, which later tests share.
        int sdk = Build.VERSION.SDK_INT;
        // M is API 23, the first level at which the app asks for the camera permission at run
        // time.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            MainActivity main = start();
            assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void storedPlayerNeverCheckedIsChecked() {
        Player player = knownPlayer();
        signInToGame(player);
        player.setPlayerId("unknown-to-the-backend");
        LocalPersistence.savePlayerToSharedPrefs(prefs, app, player);

        // No check time is written in this test, so this start checks the stored player and signs
        // out on the unknown id.
        MainActivity main = start();
        await("sign-out", () -> signInOffered(main));
    }

    @Test
    public void offlineWithoutStoredPlayerOffersSignIn() {
        MainActivity first = start();
        signIn(first, "offline@example.com");
        // Registration is reached without any player being stored.
        started(RegistrationActivity.class);
        // A null active network makes the next start see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity main = start();
        // Offline and with no stored player, the app can only offer sign-in.
        await("sign-in offered", () -> signInOffered(main));
    }
}
