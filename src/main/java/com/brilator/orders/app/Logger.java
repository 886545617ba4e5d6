package com.brilator.orders.app;

import android.util.Log;

/**
 * Static front of android.util.Log. A null message or throwable is logged as "null".
 */
public class Logger {

	private Logger() {
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void v(String tag, Throwable t) {
		Log.v(tag, String.valueOf(t), t);
	}
}
