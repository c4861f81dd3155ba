/*
 * Tests the registration screen through Robolectric against a backend HTTP server that each test
 * starts and stops. Each test builds the activity from an intent that carries the terms text and a
 * player holding only an email. It then clicks the Next and Back buttons and reads the pager
 * position, the title and any showing alert. The finishing check is that MainActivity is started:
 * with the registered player in the happy path, and without player details when the user backs out
 * or no player was given.
 */
package com.seltetor.experience.player;

import static com.seltetor.experience.AppHost.await;
import static com.seltetor.experience.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.seltetor.experience.AppHost;
import com.seltetor.experience.MainActivity;
import com.seltetor.experience.R;
import com.sun.net.httpserver.HttpServer;
import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.service.ServiceDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import syrolin.beans.Player;

/**
 * Registration: accept the terms, choose a handle, register; Back.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegistrationActivityTest {

    /**
     * Started before and stopped after every test, so each test talks to its own backend instance.
     */
    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void stopBackend() {
        // A delay of zero stops the server without waiting for open exchanges to finish.
        backend.stop(0);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and can be
     * clicked as soon as this returns.
     */
    private static RegistrationActivity start(String email) {
        Player player = new Player();
        player.setEmail(email);
        Intent intent = new Intent().putExtra("PLAYER_TERMS", "The terms").putExtra("PLAYER_DETAILS", player);
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    private static void next(RegistrationActivity registration) {
        registration.findViewById(R.id.registrationNext).performClick();
    }

    /**
     * The pager index is 0 on the terms page and 1 on the handle page, as the assertions below
     * rely on.
     */
    private static int page(RegistrationActivity registration) {
        return ((ViewPager) registration.findViewById(R.id.registrationViewPager)).getCurrentItem();
    }

    /**
     * Returns null both when no alert was ever shown and when the latest one has been dismissed,
     * so a stale dialog never passes for a new one.
     */
    private static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void registersAfterTermsAndHandle() {
        RegistrationActivity registration = start("registers@example.com");
        assertEquals("The terms", registration.termsView.getText().toString());
        assertEquals(registration.getString(R.string.registration_terms_title), registration.getTitle());

        // Next before the terms are accepted shows the rationale and keeps the pager on page 0.
        next(registration);
        assertEquals(registration.getString(R.string.player_terms_accepted_rationale), latestAlert());
        assertEquals(0, page(registration));

        // The old alert is dismissed so the next latestAlert() can only match a dialog shown after
        // this point.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        registration.findViewById(R.id.player_registration_accept_terms_container).performClick();
        next(registration);
        assertEquals(1, page(registration));
        assertEquals(registration.getString(R.string.registration_handle_title), registration.getTitle());

        EditText handle = registration.findViewById(R.id.player_registration_handle);
        // A two-letter handle is refused with the handle rationale, while "abc" below is accepted.
        handle.setText("ab");
        next(registration);
        assertEquals(registration.getString(R.string.handle_rationale), latestAlert());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        handle.setText("abc");
        next(registration);
        // The intent that started MainActivity carries the registered player, now with an id and
        // the chosen handle.
        Intent main = started(MainActivity.class);
        Player player = (Player) main.getSerializableExtra("PLAYER_DETAILS");
        assertNotNull(player.getPlayerId());
        assertEquals("abc", player.getHandle());
        await("registration finishing", registration::isFinishing);
        // Looking the email up at the backend returns the same id, which shows the registration
        // was stored there and not only passed along.
        assertEquals(player.getPlayerId(), new ServiceDataProvider(BaseActivity.getApiEndpoint(registration), registration)
                .findPlayer("registers@example.com").getPlayer().getPlayerId());
    }

    @Test
    public void backGoesToTheTermsThenCancels() {
        RegistrationActivity registration = start("goes-back@example.com");
        registration.findViewById(R.id.player_registration_accept_terms_container).performClick();
        next(registration);
        assertEquals(1, page(registration));

        registration.findViewById(R.id.registrationBack).performClick();
        assertEquals(0, page(registration));
        // A second Back on page 0 cancels, so MainActivity is started with no player details and
        // the screen finishes.
        registration.findViewById(R.id.registrationBack).performClick();
        Intent main = started(MainActivity.class);
        assertFalse(main.hasExtra("PLAYER_DETAILS"));
        assertTrue(registration.isFinishing());
    }

    @Test
    public void withoutPlayerCancels() {
        // With no intent extras at all, the screen has no player and cancels straight back to
        // MainActivity.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        started(MainActivity.class);
        await("cancelled", registration::isFinishing);
    }
}
