package com.lorbevel.srijanpublisher;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context ctx) {
		// An earlier lock is released before being replaced, so only one is held at a time.
		if (wakeLock != null) wakeLock.release();

                PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);

                // Full wake lock that turns the screen on and keeps it lit briefly after release
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "WakeLock");

                // No timeout; held until release().
                wakeLock.acquire();
                }

	public static void release() {
		if (wakeLock != null) wakeLock.release();
		wakeLock = null;
	}
}
