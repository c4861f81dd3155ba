/*
 * Drives the app from launch through sign-in and saves a PNG of each screen it reaches. start
 * reads the account from the system properties, starts the backend and download servers through
 * AppHost, and registers the player first if a handle is given. It then builds MainActivity, signs
 * in, and follows whatever comes next: a new dialog, or a started activity that it builds itself.
 * On the game screen it draws again once the game's model holds a page. The backend is stopped in
 * finally, while the download server keeps serving for the JVM.
 */
package com.seltetor.experience;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.GameInformationActivity;
import com.torrerix.lib.core.service.ServiceDataProvider;
import com.torrerix.lib.core.view.PagesViewInterface;
import com.torrerix.lib.core.view.TRViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import syrolin.beans.Player;

/**
 * The app's start under Robolectric (not a test: run by name, see the README): the stand-in
 * backend and download host, MainActivity, the sign-in of the account -De-mail=... (first
 * registered at the backend with the handle -Dhandle=... when given), then each screen the app
 * reaches, printed and drawn to target/screens/; on the game screen, its loading screen and then
 * the game's page.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Count of screens drawn so far; show pre-increments it, so files are numbered 1.png, 2.png,
     * and so on, in the order of the calls.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        String email = System.getProperty("e-mail");
        // Fails before any server is started when no account is given.
        if (email == null) {
            throw new IllegalArgumentException("give the account to sign in: -De-mail=...");
        }
        HttpServer backend = AppHost.startBackend();
        // Tolerates an already bound port 80, so a second run in the same JVM reuses the server
        // that is already serving.
        AppHost.ensureDownloadServer();
        try {
            // Without a handle, the account must already be known to the backend; otherwise the
            // app heads to registration.
            if (System.getProperty("handle") != null) {
                Player player = new Player();
                player.setEmail(email);
                player.setHandle(System.getProperty("handle"));
                new ServiceDataProvider(BaseActivity.getApiEndpoint(RuntimeEnvironment.getApplication()),
                        RuntimeEnvironment.getApplication()).addPlayer(player);
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The button becomes visible only after the app's start-up work on the main thread,
            // which await runs until then.
            AppHost.await("the sign-in screen", () -> main.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE);
            show(main.getClass().getSimpleName(), main.getWindow().getDecorView());
            AppHost.signIn(main, email);

            // the next screen: a dialog over this one, or another activity
            int shown = ShadowDialog.getShownDialogs().size();
            // A one-element array lets the lambda hand back the intent it found, since captured
            // locals must be effectively final.
            Intent[] next = new Intent[1];
            // Because || short-circuits, nextActivity runs only while no new dialog has appeared,
            // so next[0] stays null when the dialog case wins.
            AppHost.await("the next screen", () -> ShadowDialog.getShownDialogs().size() > shown
                    || (next[0] = nextActivity()) != null);
            if (next[0] == null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                show("Dialog: " + shadowOf((AlertDialog) dialog).getTitle(), dialog.getWindow().getDecorView());
            } else {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
                // Robolectric only records started intents without launching them, so the activity
                // is built here from that intent.
                Activity activity = Robolectric.buildActivity(type, next[0]).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                // TreeSet sorts the extras' keys, so the printed line is the same from run to run.
                show(type.getSimpleName() + " (" + new TreeSet<>(next[0].getExtras().keySet()) + ")", activity.getWindow().getDecorView());
                if (activity instanceof GameInformationActivity) {
                    // The first child of the content view is taken as the pages view in order to
                    // reach the game's view manager.
                    TRViewManager game = ((PagesViewInterface) ((ViewGroup) activity.findViewById(android.R.id.content))
                            .getChildAt(0)).getViewManager();
                    // A page in the game's model marks the end of loading; the earlier draw shows
                    // the loading screen.
                    AppHost.await("the game's page", () -> game.getControlerModel().getModelStringData("page") != null);
                    show("the game " + game.getGameName() + " (" + next[0].getStringExtra("BARCODE_CONTENT") + ")",
                            activity.getWindow().getDecorView());
                }
            }
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            backend.stop(0);
        }
    }

    /**
     * Drains the started-activity queue, skipping intents without a component such as the sign-in
     * action, and returns the first explicit one or null. Skipped intents are consumed and lost.
     */
    private static Intent nextActivity() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private void show(String screen, View view) throws Exception {
        File file = new File("target/screens", ++screens + ".png");
        file.getParentFile().mkdirs();
        // The bitmap takes the view's laid-out size; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screens + ": " + screen + " -> " + file);
    }
}
