package com.torrerix.lib.core.utils;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltetor.experience.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.service.PersistOnlineKeys;
import com.torrerix.lib.core.service.SavePlaySession;
import com.torrerix.lib.core.service.ServiceDataProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import snap.task.TaskManagerSynchronized;
import syrolin.beans.PlaySession;
import syrolin.beans.Player;
import syrolin.rest.request.player.RequestGetPlayerData;
import syrolin.rest.request.player.RequestUpdatePlayerData;

/**
 * The upload queue: tasks kept in a file, sent once the connectivity probe (the download stand-in
 * on 127.0.0.1:80) answers, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnlinePersistenceManagerTest {

    /**
     * Static so the count goes on across test instances and every created player gets a new email.
     */
    private static int players;

    private HttpServer backend;
    private Activity activity;
    private ServiceDataProvider service;

    @Before
    public void start() throws Exception {
        AppHost.ensureDownloadServer();
        backend = AppHost.startBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new ServiceDataProvider(BaseActivity.getApiEndpoint(activity), activity);
    }

    @After
    public void stop() throws Exception {
        restart(null);
        backend.stop(0);
    }

    /** Ends the running queue (as the app's end does) and starts a new one from its file. */
    public static OnlinePersistenceManager restart(Activity activity) throws Exception {
        Field instance = OnlinePersistenceManager.class.getDeclaredField("instance");
        // The private task manager is read so its worker can be shut down before the singleton is
        // dropped.
        Field tasks = OnlinePersistenceManager.class.getDeclaredField("taskTaskManager");
        instance.setAccessible(true);
        tasks.setAccessible(true);
        Object old = instance.get(null);
        // With no running queue there is nothing to shut down, and only the new queue is made.
        if (old != null) {
            ((TaskManagerSynchronized<?>) tasks.get(old)).shutdown();
            instance.set(null, null);
        }
        // A null activity leaves no queue running and returns null, which is how teardown code
        // uses this.
        return activity == null ? null : OnlinePersistenceManager.getInstance(activity);
    }

    /** Waits until every task queued before this call has run. */
    public static void drain(OnlinePersistenceManager queue) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The marker task only counts down the latch, so its running shows the tasks queued ahead
        // of it have been taken.
        queue.addTask(new OnlinePersistenceManager.PersistenceTaskTransient() {
            @Override
            public void persist(Activity activity) {
                done.countDown();
            }
        });
        // Fails the test if the marker has not run within 20 seconds.
        assertTrue("the queue ran", done.await(20, SECONDS));
    }

    private Player player() {
        Player player = new Player();
        player.setEmail("queue" + (++players) + "@example.com");
        // The backend assigns the player id that the sessions and data below are keyed on.
        return service.addPlayer(player).getPlayer();
    }

    private static PlaySession session(Player player) {
        PlaySession session = new PlaySession();
        session.setPlayerId(player.getPlayerId());
        session.setGame("G1");
        return session;
    }

    @SuppressWarnings("unchecked")
    private static long sessions(Player player) throws Exception {
        Field field = BackendServer.class.getDeclaredField("playSessions");
        field.setAccessible(true);
        // The BackendServer class monitor is held while the list is filtered and counted.
        synchronized (BackendServer.class) {
            return ((List<PlaySession>) field.get(null)).stream()
                    .filter(s -> player.getPlayerId().equals(s.getPlayerId())).count();
        }
    }

    private Object storedScore(Player player) throws Exception {
        RequestGetPlayerData request = new RequestGetPlayerData();
        request.setPlayerId(player.getPlayerId());
        request.setGameCode("G1");
        request.setDataSet("scores");
        // Returns the stored "best" value of the scores data set in game G1, as an Object for
        // comparison with a Double.
        return service.getPlayerData(request).getValues().get("best");
    }

    @Test
    public void queuedOfflineKeptAcrossRestartAndSentOnceOnline() throws Exception {
        Player player = player();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the device can be put back online later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device offline, so the queued tasks cannot be sent yet.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        OnlinePersistenceManager queue = restart(activity);
        queue.addTask(new SavePlaySession(session(player)));
        RequestUpdatePlayerData update = new RequestUpdatePlayerData();
        update.setPlayerId(player.getPlayerId());
        update.setGameCode("G1");
        update.setDataSet("scores");
        // The score is stored as the Double 42.0, which storedScore must return for the assertion
        // below to pass.
        update.getValues().put("best", 42.0);
        queue.addTask(new PersistOnlineKeys(List.of(update)));

        // Restarting while still offline means the two tasks can only come back from the queue's
        // file.
        queue = restart(activity);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        drain(queue);
        // Back online, the session and the score both reach the backend.
        assertEquals(1, sessions(player));
        assertEquals(42.0, storedScore(player));

        // A further restart would send any task left in the file again, raising the count to 2.
        drain(restart(activity));
        assertEquals("sent tasks leave the file", 1, sessions(player));
    }

    @Test
    public void taskAddedBeforeTheProbeSucceedsIsSentOnce() throws Exception {
        Player player = player();
        OnlinePersistenceManager queue = restart(activity);
        // The task is added just after the restart, possibly before the connectivity probe has
        // answered.
        queue.addTask(new SavePlaySession(session(player)));
        AppHost.await("the session sent", () -> {
            try {
                return sessions(player) > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After the drain the count is still 1, so the early task was not sent twice.
        drain(queue);
        assertEquals(1, sessions(player));
    }
}
