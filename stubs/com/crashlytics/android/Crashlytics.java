/*
 * Stand-in for Crashlytics (com.crashlytics.android, not served here): non-fatal exceptions go to
 * the device log (android.util.Log) with the last user identifier set.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile String userIdentifier;

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal (user " + userIdentifier + ")", throwable);
    }
}
