/*
 * Firebase Cloud Messaging service with two entry points. When the registration token changes, it
 * passes the new token to MainActivity.sendTokenToServer. For each data message, it takes the
 * "text" entry and rebroadcasts it inside the app under the INTENT_FILTER action with the extra
 * "message", so registered receivers can show it. sendNotification builds a system notification
 * that opens MainActivity.
 */
package com.brilator.orders.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brilator.orders.ui.MainActivity;
import com.brilator.orders.ui.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ATOrderingFirebaseMessagingService extends FirebaseMessagingService {
	public static final String INTENT_FILTER = "MESSAGE_FILTER";
	private static final String TAG = "ATOrderingFirebaseMessagingService";

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// The token is sent together with a fixed key string.
		MainActivity.sendTokenToServer("AppConstants.BSM_TOKEN", token);
		Log.d("", "Referesehd " + token);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		try {
			// Any exception anywhere in this block is logged, and then no broadcast goes out.
			String text = message.getData().get("text");
			Log.d("",text);
			// Receivers must register for this action. Only this app's receivers get it.
			Intent intent = new Intent(INTENT_FILTER);
			intent.setPackage(getPackageName());
			intent.putExtra("message", text);
			sendBroadcast(intent);
		} catch (Exception e) {
			Log.w("", e);
		}
	}

	private void sendNotification(Context context, String messageFire) {
		try {
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// Request code 0 with FLAG_ONE_SHOT lets the pending intent fire only once;
			// FLAG_MUTABLE states the mutability, which newer Android versions require.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// setAutoCancel removes the notification when it is tapped, while setOngoing keeps the
			// user from swiping it away.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle("BSM")
					.setContentText(messageFire)
					.setAutoCancel(true)
					.setSound(soundUri)
					.setContentIntent(pendingIntent)
					.setOngoing(true);
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is always 0, so each new notification replaces the one shown before.
			notificationManager.notify(0, notificationBuilder.build());
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}
}
