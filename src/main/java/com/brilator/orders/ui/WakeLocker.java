package com.brilator.orders.ui;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device for an incoming push message: acquire turns the screen on and holds it,
 * release lets it go. Only one wake lock is held at a time; release with nothing held does
 * nothing. Needs the WAKE_LOCK permission.
 */
public final class WakeLocker {

	private static final String TAG = "orders:WakeLocker";

	private static PowerManager.WakeLock wakeLock;

	private WakeLocker() {
	}

	public static synchronized void acquire(Context context) {
		if (wakeLock != null)
			wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, TAG);
		wakeLock.acquire();
	}

	public static synchronized void release() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
