/*
 * Counts down sixty seconds once started. Each second it broadcasts the milliseconds left, and at
 * the end it broadcasts that the verification PIN may be resent, then stops itself. onCreate
 * builds the timer, onStartCommand starts it and onDestroy cancels it.
 */
package com.brilator.orders.ui;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

public class ResendVerificationPinService extends Service{
	MyCounter timer;


	@Override
	public void onCreate() {
		super.onCreate();
		// 60000 ms total with a 1000 ms tick gives about sixty count_down_timer broadcasts before
		// the finish broadcast.
		timer = new MyCounter(60000,1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		timer.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class MyCounter extends CountDownTimer {

		public MyCounter(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {

			Intent intent = new Intent();
			intent.setAction("count_down_timer");
			// Stored as a long, so receivers must read the extra as a long.
			intent.putExtra("count_down_value", millisUntilFinished);
			sendBroadcast(intent);
		}

		public void onFinish() {

			Intent intent = new Intent();
			intent.setAction("enable_resend_verification_pin");
			sendBroadcast(intent);
			// stopSelf leads to onDestroy, which cancels the timer that has already finished.
			stopSelf();
		}

	}
}
