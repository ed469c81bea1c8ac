package com.lorbevel.srijanpublisher.services;

import android.content.Context;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

/**
 * Connectivity check for ConnectionReceiver.
 */
public class NetworkUtil {

    /**
     * Whether mobile data or Wi-Fi is connected, by the same rule as the rest of the app
     * (ConfigApp.isInternetAvailable).
     */
    public static boolean isConnected(Context context) {
        return ConfigApp.isInternetAvailable(context);
    }
}
