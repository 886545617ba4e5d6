// Stand-in for the old Google Cloud Messaging client library (com.google.android.gcm), which no
// repository serves. Written from the app's subclass GCMIntentService: an IntentService that hands
// each intent it receives to the subclass's handlers. Intents it understands:
// - action "com.google.android.gcm.intent.REGISTRATION" (sent by the stand-in GCMRegistrar) with
//   extra "registration_id" -> onRegistered, "unregistered" -> onUnregistered, "error" -> onError;
// - any other intent is a message: with extra "message_type" = "deleted_messages" it goes to
//   onDeletedMessages (count in extra "total_deleted"), else to onMessage with the intent itself
//   (the app reads its "message" extra).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.gcm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_MESSAGE_TYPE = "message_type";
	static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";

	private static final String TAG = "GCMBaseIntentService";

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returns whether the registration should be tried again; nothing fails that way here. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (registrationId != null) {
				onRegistered(context, registrationId);
			} else {
				Log.e(TAG + ".onHandleIntent", "registration intent without a result");
			}
		} else if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
			int total = 0;
			try {
				total = Integer.parseInt(intent.getStringExtra(EXTRA_TOTAL_DELETED));
			} catch (NumberFormatException e) {
				Log.e(TAG + ".onHandleIntent", e.toString());
			}
			onDeletedMessages(context, total);
		} else {
			onMessage(context, intent);
		}
	}
}
