/*
 * Keeps the latest Wi-Fi state in static fields and hands the next reported state to one waiting
 * listener; setting a listener replaces any earlier one, and setWiFiConnected clears it after a
 * single callback.
 */
package com.torrerix.lib.core.utils;

public class WifiStateHelper {

    /**
     * Listener for connection changes
     */
    private static WiFiConnectionChange wiFiConnectionChangeListener;

    static private boolean isConnectedToWiFi = false;

    public static void setWiFiConnected(boolean connectedToWiFi) {
        isConnectedToWiFi = connectedToWiFi;

        if (wiFiConnectionChangeListener != null) {
            wiFiConnectionChangeListener.wiFiConnected(connectedToWiFi);
            //Remove listener when it has returned a result
            wiFiConnectionChangeListener = null;
        }
    }

    public static void setWiFiListener(WiFiConnectionChange listener) {
        wiFiConnectionChangeListener = listener;
    }

    public interface WiFiConnectionChange {

        void wiFiConnected(boolean connected);
    }
}
