/*
 * Tests that a connectivity broadcast sent while the game screen runs reaches the listener set on
 * WifiStateHelper. The active network is made a connected Wi-Fi, the broadcast is sent, and the
 * main looper is idled so the receiver runs. The listener must then have heard exactly one true
 * value.
 */
package com.torrerix.lib.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torrerix.lib.core.GameInformationActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A connectivity change while the game screen runs reaches WifiStateHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangeReceiverTest {

    @After
    public void stop() throws Exception {
        // Ends any upload queue left running, so the next test starts without one.
        OnlinePersistenceManagerTest.restart(null);
    }

    @Test
    public void connectivityChangeReachesWifiStateHelper() {
        GameInformationActivity activity = Robolectric.buildActivity(GameInformationActivity.class).setup().get();
        List<Boolean> heard = new ArrayList<>();
        // Every value passed to the listener is collected, so the test can tell how many calls
        // were made and with what.
        WifiStateHelper.setWiFiListener(heard::add);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected Wi-Fi network, which the receiver reads when the
        // broadcast arrives.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call with true: the receiver ran once and saw a connected network.
        assertEquals(List.of(true), heard);
    }
}
