/*
 * Builds a page view for a WN-protocol web game on a Robolectric activity and checks three things
 * about its view manager. The manager hands back the model it was given and closes that model's
 * connection with the view. A script call clears the view's keep-awake flag. Model changes whose
 * new value is null still reach the page. Setup gives the same model to the view and then to its
 * manager, so every test starts with a model marked ready.
 */
package com.torrerix.lib.core.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerix.lib.core.GameInformationActivity;
import com.torrerix.lib.core.assets.ControllerCache;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torrerix.model.ConnectionListener;
import torrerix.model.ControlerModel;

/**
 * PagesWebView on a web game (WN): its manager's model, the screen's keep-awake and model
 * changes reaching the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesWebViewTest {

    private ControlerModel model;
    private PagesWebView view;

    @Before
    public void play() throws Exception {
        GameInformationActivity activity = Robolectric.buildActivity(GameInformationActivity.class).setup().get();
        // The launcher URL's query carries the protocol (p=WN), the page address percent-encoded
        // (u) and a name (n).
        model = new ControlerModel("http://game.example?p=WN&u=http%3A%2F%2F127.0.0.1%2Fweb.html&n=Web", "p1", "ann");
        view = new PagesWebView(activity, activity, ControllerCache.newInstance(activity), "device", "Web", ControlerModel.Protocol.WN);
        view.setControlerModel(model);
        view.getViewManager().setControlerModelReady(model);
    }

    @Test
    public void managerUsesTheWebGamesModel() {
        AtomicBoolean closed = new AtomicBoolean();
        // A dynamic proxy implements ConnectionListener without writing out each method, and every
        // call returns null. compareAndSet only writes while the flag is still false, so once a
        // connectionClose call sets it, later calls with other names cannot clear it.
        model.addConnectionListener((ConnectionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ConnectionListener.class}, (proxy, method, args) -> {
                    closed.compareAndSet(false, method.getName().equals("connectionClose"));
                    return null;
                }));
        // The page widget is created first, so the checks cover the manager after the widget
        // exists.
        view.createPageWidget();
        assertSame(model, view.getViewManager().getControlerModel());
        // Closing the view has to reach the model's listeners with connectionClose, which is what
        // sets the flag.
        view.close();
        assertTrue(closed.get());
    }

    @Test
    public void scriptLetsTheScreenSleep() {
        model.getLuaInterface().getLuaToEnvionmentInterface().StopSleep(false);
        // Running the main looper's queued tasks before reading the flag lets any change posted to
        // the UI thread take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.getKeepScreenOn());
    }

    @Test
    public void removedKeysReachThePage() {
        // The casts choose the Boolean and Double overloads of modelChanged, since a bare null
        // would be ambiguous. The shadow records the last URL the view loaded, and the page update
        // is expected to name the key in a "key" field.
        view.getViewManager().modelChanged("done", (Boolean) null, true);
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"key\":\"done\""));
        view.getViewManager().modelChanged("score", (Double) null, 1d);
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"key\":\"score\""));
    }
}
