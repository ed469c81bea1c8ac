package com.lorbevel.srijanpublisher.services;

import android.content.Context;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

/**
 * Connectivity check for ConnectionReceiver.
 */
public class NetworkUtil {

    /**
     * Whether mobile data or Wi-Fi is connected, by the same rule as the rest of the app
     * (ConfigApp.isInternetAvailable). Despite the name the answer is a boolean.
     */
    public static boolean getConnectivityStatusString(Context context) {
        return ConfigApp.isInternetAvailable(context);
    }
}
