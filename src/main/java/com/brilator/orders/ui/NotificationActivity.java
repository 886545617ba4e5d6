package com.brilator.orders.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Dismisses a notification: the PendingIntent from getDismissIntent starts this activity with the
 * notification id, and onCreate cancels that notification and finishes. It has no layout.
 */
public class NotificationActivity extends Activity {

	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (getIntent().hasExtra(NOTIFICATION_ID))
			manager.cancel(getIntent().getIntExtra(NOTIFICATION_ID, -1));
		finish();
	}

	/**
	 * Android 12 and later require every PendingIntent to declare its mutability explicitly; this
	 * one is immutable. The request code is the notification id, so the intents of different
	 * notifications do not replace each other.
	 */
	public static PendingIntent getDismissIntent(int notificationId, Context context) {
		Intent intent = new Intent(context, NotificationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(NOTIFICATION_ID, notificationId);
		return PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
