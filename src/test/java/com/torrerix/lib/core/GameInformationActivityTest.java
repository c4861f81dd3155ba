/*
 * Tests the game screen end to end under Robolectric with native graphics on a 360x640dp mdpi
 * screen. Each test writes a Lua design or points at a web page, then opens
 * GameInformationActivity with a scanned URL, the player p1 and the handle Ann. It checks the
 * result by drawing the game view into a bitmap, sending touch events, reading the game's model
 * and invoking the web bridges by reflection. Shared state is reset around every test: the upload
 * queue, the ControllerCache singleton and each opened screen, which is torn down in stop().
 */
package com.torrerix.lib.core;

import static com.seltetor.experience.AppHost.await;
import static com.seltetor.experience.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.seltetor.experience.AppHost;
import com.seltetor.experience.BuildConfig;
import com.torrerix.lib.core.assets.ControllerCache;
import com.torrerix.lib.core.assets.LocalPersistence;
import com.torrerix.lib.core.utils.OnlinePersistenceManagerTest;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.service.IoAcceptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import syrolin.beans.Player;
import torrerix.design.Project;
import torrerix.design.ProjectScriptFile;
import torrerix.model.ControlerModel;
import torrerix.server.TorreRixServer;

/**
 * The game screen: a game joined on the game server (S), the launcher run from the download host
 * (H), a web game (WN), and a game hosted on the device and joined by a second client.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GameInformationActivityTest {

    /** Paints a blue square; a press goes to the model, a release hosts the game; the server answers. */
    static final String SCRIPT = "function SetBounds(b) model.page = 'main' end\n"
            + "function Paint(g) g:SetColor(0, 0, 1, 1) g:FillRect(0, 0, 50, 50) end\n"
            + "function Pressed(id, x, y) model.touch = x end\n"
            + "function Released(id, x, y) model.join = environment:LaunchServer() end\n"
            + "function ServerModelChanged(k, v) if k == 'touch' then model.reply = 'got ' .. v end end\n";

    /**
     * Holds the design that the in-process game server loads in the tests that start one.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each screen opened by open() is collected here so stop() can tear it down; the web-cache
     * test removes one to close it partway through.
     */
    private final List<ActivityController<GameInformationActivity>> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        AppHost.ensureDownloadServer();
        // With a null activity, restart only shuts down any queue left from an earlier test and
        // starts none.
        OnlinePersistenceManagerTest.restart(null);
        // Clearing the static cInstance makes the next ControllerCache.newInstance build a fresh
        // cache instead of reusing one from an earlier test.
        Field cache = ControllerCache.class.getDeclaredField("cInstance");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @After
    public void stop() throws Exception {
        for (ActivityController<GameInformationActivity> screen : screens) {
            // The controller is walked through pause, stop and destroy in lifecycle order, so the
            // screen's closing work runs, such as saving a web game's cache.
            screen.pause().stop().destroy();
        }
        OnlinePersistenceManagerTest.restart(null);
    }

    /** Writes the design as name.tr in the folder. */
    static void design(File dir, String name) throws Exception {
        Project project = new Project(new File(dir, name + ".tr"));
        // main.lua, holding SCRIPT, is the design's only script file.
        project.getScriptFiles().add(new ProjectScriptFile("main.lua", SCRIPT.getBytes()));
        project.save();
    }

    /** The screen as MainActivity starts it, for the signed-in player p1. */
    private GameInformationActivity open(String url) {
        Player player = new Player();
        player.setPlayerId("p1");
        player.setHandle("Ann");
        Context app = RuntimeEnvironment.getApplication();
        // The player is written to shared preferences as well as passed in the intent.
        LocalPersistence.savePlayerToSharedPrefs(null, app, player);
        Intent intent = new Intent(app, GameInformationActivity.class).putExtra("BARCODE_CONTENT", url)
                .putExtra("PLAYER_DETAILS", player).putExtra("PlayerHandle", "Ann");
        // The controller is stored before get() returns, so stop() tears the screen down even if
        // the test then fails.
        screens.add(Robolectric.buildActivity(GameInformationActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    static int pixel(View view, int x, int y) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The colour comes back as an ARGB int, comparable with Color constants such as
        // Color.BLUE.
        return bitmap.getPixel(x, y);
    }

    static void touch(View view, int action, int x, int y) {
        // Both down time and event time are 0 and the event goes straight to the view, bypassing
        // the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void gameOnTheServerLoadsPaintsAndTakesTouches() throws Exception {
        design(folder.getRoot(), "demo");
        // Port 0 lets the operating system choose a free port, which is read back from the
        // acceptor's local address.
        IoAcceptor server = TorreRixServer.start("127.0.0.1", 0, folder.getRoot());
        try {
            int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
            // The colon between host and port is encoded as %3A, and g names the design written by
            // design() just above.
            GameInformationActivity screen = open("http://game.example?n=Demo&p=S&i=127.0.0.1%3A" + port + "&g=demo");
            View view = screen.pagesView.getView();
            // SCRIPT fills the square from (0,0) to (50,50) in blue, so (5,5) is blue once the
            // first frame is painted.
            await("the painted page", () -> pixel(view, 5, 5) == Color.BLUE);
            touch(view, MotionEvent.ACTION_DOWN, 10, 10);
            // Pressed stores x=10 as model.touch, and the server's ServerModelChanged answers with
            // reply = 'got ' .. 10, which is "got 10".
            await("the server's answer", () -> "got 10".equals(screen.controlerModel.getModelStringData("reply")));
        } finally {
            server.dispose();
        }
    }

    /** The second play of an unchanged S game runs the design kept in the game cache. */
    @Test
    public void secondPlayOfAServerGameRunsTheCachedDesign() throws Exception {
        design(folder.getRoot(), "demo");
        IoAcceptor server = TorreRixServer.start("127.0.0.1", 0, folder.getRoot());
        try {
            int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
            String url = "http://game.example?n=Demo&p=S&i=127.0.0.1%3A" + port + "&g=demo";
            GameInformationActivity first = open(url);
            await("the first play's page", () -> pixel(first.pagesView.getView(), 5, 5) == Color.BLUE);
            // The design's chunks carry the server's designMd5; the second play gets none.
            assertNotNull(first.controlerModel.getModelStringData("designMd5"));
            // The second screen opens with the same URL while the first is still open; both are
            // torn down in stop().
            GameInformationActivity second = open(url);
            await("the second play's page", () -> pixel(second.pagesView.getView(), 5, 5) == Color.BLUE);
            assertNull(second.controlerModel.getModelStringData("designMd5"));
        } finally {
            server.dispose();
        }
    }

    @Test
    public void launcherFromTheDownloadHostLaunchesTheScannedGame() {
        GameInformationActivity screen = open(BuildConfig.LAUNCHER_ENDPOINT);
        View view = screen.pagesView.getView();
        await("the launcher's page", () -> pixel(view, 5, 5) == Color.rgb(25, 51, 102));

        // its button: a scan, whose game the launcher starts in its place
        int x = view.getWidth() / 2;
        // The point is the horizontal middle at 11/16 of the height; for a 640-pixel-tall view y
        // is 640*11/16 = 440.
        int y = view.getHeight() * 11 / 16;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A down followed by an up at the same point makes a complete press on the launcher's
        // button.
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Waits for a started intent whose action is the ZXing scan action; the string is the
        // description used while waiting.
        Intent scan = started(i -> "com.google.zxing.client.android.SCAN".equals(i.getAction()), "the scan");
        String game = "http://game.example?n=Other&p=S&i=127.0.0.1%3A1&g=other";
        // The scanner's answer is delivered to the screen as a RESULT_OK result carrying the game
        // URL in SCAN_RESULT.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", game));
        // The launcher starts a new game screen with the scanned URL as its BARCODE_CONTENT, then
        // finishes.
        assertEquals(game, started(GameInformationActivity.class).getStringExtra("BARCODE_CONTENT"));
        await("the launcher closing", screen::isFinishing);
    }

    @Test
    public void webGameLoadsItsPageWithBridgesToTheModel() throws Exception {
        // The u parameter holds the page URL encoded, and the screen loads it decoded, as the next
        // assertion checks.
        GameInformationActivity screen = open("http://web.example?n=Web&p=WN&g=web&u=http%3A%2F%2Fweb.example%2Fplay.html");
        WebView web = (WebView) screen.pagesView.getView();
        assertEquals("http://web.example/play.html", shadowOf(web).getLastLoadedUrl());

        // The bridges are looked up by the names they were registered under in the WebView and
        // called by reflection.
        Object torreRix = shadowOf(web).getJavascriptInterface("TorreRix");
        assertEquals("Web", torreRix.getClass().getMethod("getGameName").invoke(torreRix));
        Object general = shadowOf(web).getJavascriptInterface("TorreRixGeneralInterface");
        Method set = general.getClass().getMethod("SetModelDataString", String.class, String.class);
        // setAccessible allows the call to go through even when the bridge's class is not public.
        set.setAccessible(true);
        set.invoke(general, "score", "7");
        // A value written through the bridge shows up at once in the screen's model.
        assertEquals("7", screen.controlerModel.getModelStringData("score"));
    }

    /** A web game's bridge makes an image (here a QR code) and hands it back as base64. */
    @Test
    public void webGameMakesAndReadsImages() throws Exception {
        GameInformationActivity screen = open("http://web.example?n=Web&p=WN&g=web&u=http%3A%2F%2Fweb.example%2Fplay.html");
        Object general = shadowOf((WebView) screen.pagesView.getView()).getJavascriptInterface("TorreRixGeneralInterface");
        Method qr = general.getClass().getMethod("CreateQRImage", String.class, String.class);
        Method base64 = general.getClass().getMethod("GetBase64OfImage", String.class, String.class);
        qr.setAccessible(true);
        base64.setAccessible(true);
        // The QR image is stored under the name "qr", which GetBase64OfImage then reads back as
        // PNG data.
        assertNotNull(qr.invoke(general, "qr", "http://game.example?p=S&n=Chess"));
        assertNotNull(base64.invoke(general, "qr", "png"));
    }

    /** A web game's cache is kept when its screen closes and is back when the game starts again. */
    @Test
    public void webGameKeepsItsWebCacheBetweenPlays() throws Exception {
        String web = "http://web.example?n=Web&p=WN&g=web&u=http%3A%2F%2Fweb.example%2Fplay.html";
        // A fake WebView cache folder is made under the app's cache directory, with a single index
        // file holding "cached".
        File chromium = new File(RuntimeEnvironment.getApplication().getCacheDir(), "org.chromium.android_webview");
        new File(chromium, "Cache").mkdirs();
        Files.write(new File(chromium, "Cache/index").toPath(), "cached".getBytes());
        open(web);
        // The screen is removed from the list so stop() does not destroy it a second time; closing
        // it moves the WebView folder away, so the folder no longer exists.
        screens.remove(0).pause().stop().destroy();
        assertFalse(chromium.exists());
        open(web);
        // Opening the same game again brings the folder back with the file's contents unchanged.
        assertEquals("cached", Files.readString(new File(chromium, "Cache/index").toPath()));
    }

    /** Scanned text that is no game URL (none, or an unknown protocol) ends in the error dialog. */
    @Test
    public void textThatIsNoGameShowsTheErrorDialog() {
        // One URL has no game at all and the other names the unknown protocol XX; each open shows
        // one dialog, so two dialogs are expected, both titled with the connection-error text.
        GameInformationActivity screen = open("hello world");
        open("http://game.example?n=Odd&p=XX&g=odd");
        List<Dialog> shown = ShadowAlertDialog.getShownDialogs();
        assertEquals(2, shown.size());
        for (Dialog dialog : shown) {
            assertEquals(screen.getString(R.string.server_connection_error), shadowOf((AlertDialog) dialog).getTitle());
        }
    }

    /** First play of a design: its script's Save and Load reach the game's details in the cache. */
    @Test
    public void scriptSavesAndLoadsOnTheGamesFirstPlay() throws Exception {
        Project project = new Project(new File(AppHost.DESIGNS, "Saver.tr"));
        project.getScriptFiles().add(new ProjectScriptFile("main.lua", ("function SetBounds(b) model.page = 'main'"
                + " environment:Save('level 3') model.loaded = environment:Load() end\n").getBytes()));
        project.save();
        GameInformationActivity screen = open("http://host.example?n=Saver&p=H&g=saver&u=http%3A%2F%2Fdownloads.vendor.example%2Fapp%2FSaver.tr");
        await("the loaded data", () -> "level 3".equals(screen.controlerModel.getModelStringData("loaded")));
        // The saved text is kept in the game cache under the game's name, Saver.
        assertEquals("level 3", ControllerCache.newInstance(screen).getControllerCache("Saver").getSavedData());
    }

    @Test
    public void gameHostedOnTheDeviceIsJoinedByASecondClient() throws Exception {
        // mkdirs creates the designs folder if it does not exist yet, before design() writes
        // Host.tr into it.
        AppHost.DESIGNS.mkdirs();
        design(AppHost.DESIGNS, "Host");
        GameInformationActivity screen = open("http://host.example?n=Host&p=H&g=host&u=http%3A%2F%2Fdownloads.vendor.example%2Fapp%2FHost.tr");
        View view = screen.pagesView.getView();
        await("the painted page", () -> pixel(view, 5, 5) == Color.BLUE);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The release runs Released, which calls LaunchServer and stores the join URL it returns
        // in model.join.
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        await("the join URL", () -> screen.controlerModel.getModelStringData("join") != null);
        String join = screen.controlerModel.getModelStringData("join");
        // The assertion message is the join URL itself, so a failure shows what was produced.
        assertTrue(join, join.contains("i=127.0.0.1%3A"));

        // A second client, p2 named Bob, joins the game hosted on the device through the join URL.
        ControlerModel bob = new ControlerModel(join, "p2", "Bob");
        try {
            bob.connect();
            // Both the host's model and Bob's must list the players as "p1,p2", in that order.
            await("both in the game", () -> "p1,p2".equals(screen.controlerModel.getModelStringData("players"))
                    && "p1,p2".equals(bob.getModelStringData("players")));
        } finally {
            // Closed in finally so Bob's connection ends even when the wait fails.
            bob.close();
        }
    }
}
