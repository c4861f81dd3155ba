package com.torrerix.lib.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helper for the state of the device's network.
 */
public class NetworkConnectionUtil {

    /**
     * Returns true if the active network, of any type, is connected.
     */
    public static boolean hasInternetConnection(final Context context) {
        ConnectivityManager connectionManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
