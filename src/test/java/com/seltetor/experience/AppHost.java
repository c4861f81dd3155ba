package com.seltetor.experience;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import download.DownloadServer;

/**
 * The host's part for the app under Robolectric: the stand-in backend on 127.0.0.1:443 with the
 * build's self-signed key (the code's hosts reach it through stubs/hosts), answering Google
 * sign-in, and running the main thread until the app's worker threads have done their part.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Needs Robolectric's Conscrypt off (ConscryptMode OFF): it breaks a SunJSSE server. */
    public static HttpServer startBackend() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return BackendServer.start(new InetSocketAddress("127.0.0.1", 443), tls);
    }

    /** The folder of design files the download stand-in serves under /app/. */
    public static final File DESIGNS = new File("target/designs");

    /** The folder of the stand-in's own designs (the launcher). */
    public static final File STAND_IN_DESIGNS = new File("stubs/download");

    /**
     * Starts the stand-in of the connectivity probe and the download host on 127.0.0.1:80 once per
     * JVM (designs from DESIGNS, then STAND_IN_DESIGNS); it then serves for the rest of the run. A bind that fails with "address in use" means
     * it is already serving (started from another class loader).
     */
    public static synchronized void ensureDownloadServer() {
        DESIGNS.mkdirs();
        try {
            DownloadServer.start(new InetSocketAddress("127.0.0.1", 80), DESIGNS, STAND_IN_DESIGNS);
        } catch (UncheckedIOException e) {
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
        }
    }

    /** Presses the sign-in button and answers with the given account (null: cancelled). */
    public static void signIn(Activity activity, String email) {
        activity.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = started(i -> GoogleSignIn.ACTION_SIGN_IN.equals(i.getAction()), "the sign-in");
        Intent result = email == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
    }

    /** Runs the main thread until the condition holds (at most 20 s). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start the activity of the given class, and returns its intent. */
    public static Intent started(Class<? extends Activity> activity) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()),
                activity.getSimpleName());
    }

    /** Waits for the app to start an activity with an intent that matches, and returns it. */
    public static Intent started(Predicate<Intent> matches, String what) {
        Intent[] found = new Intent[1];
        await(what, () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (matches.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
