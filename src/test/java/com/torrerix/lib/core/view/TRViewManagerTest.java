/*
 * Saves a small design with one Lua script and one audio file to a temporary folder and serves its
 * bytes from a local HttpServer on a free port. An H-protocol model is then pointed at that URL,
 * and setup waits until the script has run. Tests drive the view manager through touches, the
 * script-facing environment interface and an online backend. They read results back from model
 * keys written by the script's callbacks, from Robolectric shadows, or from the asset cache. After
 * each test the view is closed and the server stopped.
 */
package com.torrerix.lib.core.view;

import static com.seltetor.experience.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.seltetor.experience.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.GameInformationActivity;
import com.torrerix.lib.core.assets.AssetCache;
import com.torrerix.lib.core.assets.ControllerCache;
import com.torrerix.lib.core.service.ServiceDataProvider;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import syrolin.beans.Player;
import syrolin.rest.request.player.RequestUpdatePlayerData;
import torrerix.design.Project;
import torrerix.design.ProjectAudioFile;
import torrerix.design.ProjectScriptFile;
import torrerix.model.ControlerModel;
import torrerix.model.GeneralInterface;

/**
 * TRViewManager on a page view of an H design served from 127.0.0.1: touches, online keys, the
 * script's environment calls, QR images and design audio.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TRViewManagerTest {

    /**
     * Setup watches the first line to know the script has run. Released records "id@x,y", so a
     * release of pointer 1 at 300,400 is expected to give "1@300,400". OnlineSetLoaded writes
     * loaded_<set> = 'yes' for each set it is told about.
     */
    static final String SCRIPT = "model.page = 'main'\n"
            + "function Pressed(id, x, y) end\n"
            + "function Released(id, x, y) model.released = id .. '@' .. x .. ',' .. y end\n"
            + "function OnlineSetLoaded(set) model['loaded_' .. set] = 'yes' end\n";

    /**
     * Each test gets a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer http;
    private GameInformationActivity activity;
    private PagesView view;
    private ControlerModel model;
    private AssetCache assets;
    private GeneralInterface environment;

    @Before
    public void play() throws Exception {
        File file = new File(folder.getRoot(), "demo.tr");
        Project project = new Project(file);
        project.setScriptFiles(new ArrayList<>(List.of(new ProjectScriptFile("main.lua", SCRIPT.getBytes(StandardCharsets.UTF_8)))));
        project.setAudioFiles(new ArrayList<>(List.of(new ProjectAudioFile("beep.wav", new byte[64]))));
        // The project is written to disk and then read back as bytes, so the server hands out
        // exactly the saved design file.
        project.save();
        byte[] design = Files.readAllBytes(file.toPath());
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/demo.tr", exchange -> {
            // The content length is sent before the body, and it must equal the number of bytes
            // written.
            exchange.sendResponseHeaders(200, design.length);
            exchange.getResponseBody().write(design);
            exchange.close();
        });
        http.start();

        activity = Robolectric.buildActivity(GameInformationActivity.class).setup().get();
        view = new PagesView(activity, activity, ControllerCache.newInstance(activity), ControlerModel.Protocol.H);
        // The real port is only known once the server has bound, so the URL is built from
        // getAddress().
        model = new ControlerModel("http://launcher.example?p=H&u=http://127.0.0.1:" + http.getAddress().getPort()
                + "/demo.tr&g=demo&n=Demo", "p1", "ann");
        view.setControlerModel(model);
        view.getViewManager().setControlerModelReady(model);
        // The script's first line sets page to 'main', so this holds only once the downloaded
        // design is running.
        await("the design running", () -> "main".equals(model.getModelStringData("page")));
        assets = new AssetCache(model, activity.getCacheDir());
        view.setAssetCache(assets);
        // Tests call this interface directly, the same way a script would.
        environment = model.getLuaInterface().getLuaToEnvionmentInterface();
    }

    @After
    public void stop() {
        // The view is closed before the server stops, so nothing is still reading from it when it
        // goes away.
        view.close();
        http.stop(0);
    }

    @Test
    public void secondFingerIsReleasedWhereItIs() {
        // Pointer 0 keeps the default id of 0 and pointer 1 is given id 1.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10;
        at[0].y = 20;
        at[1].x = 300;
        at[1].y = 400;
        // ACTION_POINTER_UP with index 1 shifted into the action bits means the second pointer (id
        // 1, at 300,400) lifted while both were down. The release should report that pointer and
        // not the first one at 10,20.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The script callback runs asynchronously, so the test waits for the key before comparing.
        await("the release", () -> model.getModelStringData("released") != null);
        assertEquals("1@300,400", model.getModelStringData("released"));
    }

    @Test
    public void onlineKeysAreLoadedForThePlayerAndTheGroup() throws Exception {
        AppHost.ensureDownloadServer();
        // The backend is stopped in the finally block, so a failed assertion does not leave it
        // running.
        HttpServer backend = AppHost.startBackend();
        try {
            ServiceDataProvider service = new ServiceDataProvider(BaseActivity.getApiEndpoint(activity), activity);
            Player player = new Player();
            // The nanoTime suffix gives each run a new email, so repeated runs register distinct
            // players.
            player.setEmail("viewer" + System.nanoTime() + "@example.com");
            player.setHandle("Viewer");
            player = service.addPlayer(player).getPlayer();
            // One per-player set ("mine", group false) and one group set ("ours", group true) are
            // stored under game code "demo", which matches g=demo in the launcher URL.
            service.updatePlayerData(data(player, "mine", false, Map.of("coins", 5d)));
            service.updatePlayerData(data(player, "ours", true, Map.of("motto", "hi")));
            // The player is set on the manager before the script asks for the online keys.
            view.getViewManager().setPlayer(player);

            environment.LoadOnlineModelKeys("mine", false);
            environment.LoadOnlineModelKeys("ours", true);
            // The two sets can finish in either order, so the wait holds until both callbacks have
            // run.
            await("both sets loaded", () -> "yes".equals(model.getModelStringData("loaded_ours"))
                    && "yes".equals(model.getModelStringData("loaded_mine")));
            assertEquals(5d, model.getModelDoubleData("coins"), 0);
            assertEquals("hi", model.getModelStringData("motto"));
        } finally {
            backend.stop(0);
        }
    }

    /**
     * Builds an update request for one player and game with a set name, a group flag and values
     * that are copied into the request.
     */
    private static RequestUpdatePlayerData data(Player player, String dataSet, boolean group, Map<String, Object> values) {
        RequestUpdatePlayerData update = new RequestUpdatePlayerData();
        update.setPlayerId(player.getPlayerId());
        update.setGameCode("demo");
        update.setDataSet(dataSet);
        update.setGroup(group);
        update.getValues().putAll(values);
        return update;
    }

    @Test
    public void environmentCallsDoWhatTheyName() {
        environment.Vibrate(50);
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Only an upper bound is checked here.
        assertTrue(environment.GetSeconds() < 60);

        // A SendEmail action given an address and a subject should start an activity whose data is
        // a mailto URI with the subject as a query parameter.
        environment.StartSystemAction("SendEmail", new String[] {"ann@example.com", "Hi"});
        assertEquals("mailto:ann@example.com?subject=Hi", shadowOf(activity).getNextStartedActivity().getDataString());

        // Each call opens a new dialog, and getLatestAlertDialog returns the newest one. The
        // fourth argument picks the input: "Password" masks the text and "Name" gives the text
        // class. A null value gives a plain text type, compared whole, with no variation bits.
        environment.EditModelString("secret", "", "Password", "Password", 0);
        EditText password = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        environment.EditModelString("name", "", "Name", "Name", 0);
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType() & InputType.TYPE_MASK_CLASS);
        environment.EditModelString("note", "", "Note", null, 0);
        EditText note = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(InputType.TYPE_CLASS_TEXT, note.getInputType());
    }

    @Test
    public void qrImageIsNotTransposed() throws Exception {
        // ZXing encodes the same text at level L and every module is compared at (x, y) and not
        // (y, x). A set module must be an opaque black pixel and a clear one opaque white. The
        // "x,y" message points to the first pixel that differs.
        environment.CreateQRImage("qr", "http://launcher.example?p=S&n=Chess");
        Bitmap image = assets.getImage("qr");
        ByteMatrix bits = Encoder.encode("http://launcher.example?p=S&n=Chess", ErrorCorrectionLevel.L).getMatrix();
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) {
                assertEquals(x + "," + y, bits.get(x, y) != 0 ? 0xFF000000 : 0xFFFFFFFF, image.getPixel(x, y));
            }
        }
    }

    @Test
    public void designAudioPlaysAdjustsAndStops() {
        // Every source reports a 1000 ms duration and no preparation delay, so the shadow players
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer as it is created, so the test can inspect the one the
        // environment makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // PlayAudio returns the audio's name. Called with 0.5 and 1, it is expected to leave left
        // volume 0 and right 0.5, with looping on.
        assertEquals("beep.wav", environment.PlayAudio("beep.wav", 0.5, 1, true));
        ShadowMediaPlayer audio = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, audio.getState());
        assertEquals(0f, audio.getLeftVolume(), 0);
        assertEquals(0.5f, audio.getRightVolume(), 0);
        assertTrue(players.get(0).isLooping());

        environment.AdjustAudio("beep.wav", 0.8, 0, false);
        // The tolerance allows for the double 0.8 being narrowed to a float volume.
        assertEquals(0.8f, audio.getLeftVolume(), 1e-6);
        assertEquals(false, players.get(0).isLooping());
        environment.StopAudio("beep.wav");
        // END is the state Robolectric gives a released MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, audio.getState());
    }
}
