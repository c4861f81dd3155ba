package com.torrerix.lib.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * A broadcast receiver to inform the app when the network is / is not available.
 *
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    /**
     * The action used to broadcast network availability.
     */
    public static final String NETWORK_AVAILABLE_ACTION = "com.celestial.torrerix.NetworkAvailable";

    /**
     * The extra data used to indicate whether network is available or not.
     */
    public static final String IS_NETWORK_AVAILABLE = "isNetworkAvailable";

    /**
     * Tag used for logging.
     */
    private static final String TAG = "NetworkStateChange";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Sent through LocalBroadcastManager, so only receivers inside this app get the result.
        final Intent result = new Intent(NETWORK_AVAILABLE_ACTION);
        // Only an active WiFi network that is connected or connecting counts. Mobile data and
        // other network types give false, and no internet probe is made.
        result.putExtra(IS_NETWORK_AVAILABLE, isConnectedOrConnectingToWiFi(context));
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(result);
    }

    /**
     * Checks if the active network is a WiFi network that is connected or connecting.
     *
     * @param context
     *            The context used to access the system services.
     * @return True if the active network is a WiFi network that is connected or connecting.
     */
    private boolean isConnectedOrConnectingToWiFi(final Context context) {

        boolean result = false;
        // A null context gives false.
        if (context != null) {

            try {
                // Get the connectivity manager and find a wifi network.
                ConnectivityManager connectionManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && networkInfo.isConnectedOrConnecting()) {

                    result = true;
                }

            } catch (Exception e) {
                // Any failure while querying connectivity is logged and gives false.
                Log.e(TAG, e.getMessage());
            }
        }

        return result;
    }
}
