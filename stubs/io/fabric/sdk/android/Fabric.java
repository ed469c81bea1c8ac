/*
 * Stand-in for Fabric (io.fabric.sdk.android, not served here): only Fabric.with, which the app
 * calls to start its kits. Nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit started: " + kit.getClass().getSimpleName());
        }
    }
}
