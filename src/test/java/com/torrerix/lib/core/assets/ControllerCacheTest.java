package com.torrerix.lib.core.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.seltetor.experience.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.torrerix.lib.core.utils.OnlinePersistenceManager;
import com.torrerix.lib.core.utils.OnlinePersistenceManagerTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/**
 * The game cache: details and design bytes per game (the game looked up at the backend stand-in
 * through the upload queue), favorites, and the web cache of web games.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ControllerCacheTest {

    private HttpServer backend;
    private Activity activity;
    private ControllerCache cache;

    @Before
    public void start() throws Exception {
        AppHost.ensureDownloadServer();
        backend = AppHost.startBackend();
        // Only CODE1 is known to the backend, so the NOPE game in the last test has no match
        // there.
        BackendServer.putGame("CODE1", "Maze");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh upload queue bound to this activity carries the lookups that
        // saveControllerDetails queues.
        OnlinePersistenceManagerTest.restart(activity);
        cache = restartCache();
    }

    @After
    public void stop() throws Exception {
        OnlinePersistenceManagerTest.restart(null);
        // The queue is ended before the backend goes away, so it sends nothing further to a
        // stopped server.
        backend.stop(0);
    }

    /** A new cache over the same folder, as after the app's restart. */
    private ControllerCache restartCache() throws Exception {
        // Clearing the private static cInstance forces newInstance to read the folder again
        // instead of returning the instance already in memory.
        Field instance = ControllerCache.class.getDeclaredField("cInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ControllerCache.newInstance(activity);
    }

    private void save(String code, String name, String soloRunUrl) throws Exception {
        // The md5 is "md5-" plus the name and the design bytes are the name's bytes, so "Maze"
        // stores the four bytes of "Maze".
        cache.saveControllerDetails(code, name, "md5-" + name, null, name.getBytes(), soloRunUrl, activity);
    }

    @Test
    public void gameSavedListedAsFavoriteAndItsWebCacheZippedAndRestored() throws Exception {
        // Maze gets a solo run URL and Quiz gets none; afterwards only Maze is listed among the
        // favorites.
        save("CODE1", "Maze", "http://launcher.example?p=H&n=Maze");
        save("CODE2", "Quiz", null);
        // Waits until the queued backend lookups for both games have run.
        OnlinePersistenceManagerTest.drain(OnlinePersistenceManager.getInstance());

        cache = restartCache();
        ControllerDetails maze = cache.getControllerCache("Maze");
        assertEquals("Maze", maze.getGame().getName());
        // The data file's path is the cache location joined directly to the stored data file name.
        assertArrayEquals("Maze".getBytes(), Files.readAllBytes(new File(cache.getLocation() + maze.getDataFile()).toPath()));
        List<ControllerDetails> favorites = cache.getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("Maze", favorites.get(0).getName());

        File webView = new File(activity.getCacheDir(), "org.chromium.android_webview");
        new File(webView, "Cache").mkdirs();
        Files.write(new File(webView, "Cache/index").toPath(), "cached".getBytes());
        // Saving moves the folder into the cache, so it is gone afterwards; loading puts it back
        // with the same contents.
        cache.saveWebCache("Maze", webView);
        assertFalse(webView.exists());
        cache.loadWebCache("Maze", webView);
        assertEquals("cached", Files.readString(new File(webView, "Cache/index").toPath()));
    }

    @Test
    public void detailsLoadedWithinADayAreSavedAtOnce() throws Exception {
        save("CODE1", "Maze", "x");
        OnlinePersistenceManagerTest.drain(OnlinePersistenceManager.getInstance());
        // After the drained lookup the game has a last-loaded time other than zero.
        assertNotEquals(0, cache.getControllerCache("Maze").getLastTimeGameLoaded());
        // The second save is checked without draining; its used count is already 2, so it was
        // stored at once.
        save("CODE1", "Maze", "x");
        assertEquals(2, cache.getControllerCache("Maze").getUsedCount());
    }

    @Test
    public void gameUnknownToTheBackendIsStillSaved() throws Exception {
        // A code the backend does not know still leaves the game in the cache, and it is still
        // there after a restart.
        save("NOPE", "Lost", "x");
        OnlinePersistenceManagerTest.drain(OnlinePersistenceManager.getInstance());
        assertNotNull(restartCache().getControllerCache("Lost"));
    }
}
