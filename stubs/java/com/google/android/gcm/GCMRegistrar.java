// Stand-in for the old Google Cloud Messaging client library (com.google.android.gcm), which no
// repository serves. There is no GCM server: register makes a registration id on this machine (a
// random UUID kept in the shared preferences "gcm"), and register/unregister deliver the result
// to the app's GCMBaseIntentService subclass, <package name>.GCMIntentService, by startService
// (the manifest must declare that service; under Robolectric a test takes the intent from
// shadowOf(application).getNextStartedService() and runs the service with it).
// The app itself calls setRegisteredOnServer only.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "gcm";
	private static final String KEY_REGISTRATION_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Keeps the id made before, if any; a call with no sender id delivers the error SENDER_ID_MISSING. */
	public static void register(Context context, String... senderIds) {
		Intent result = resultIntent(context);
		if (senderIds == null || senderIds.length == 0) {
			result.putExtra(GCMBaseIntentService.EXTRA_ERROR, "SENDER_ID_MISSING");
		} else {
			SharedPreferences prefs = preferences(context);
			String registrationId = prefs.getString(KEY_REGISTRATION_ID, "");
			if (registrationId.length() == 0) {
				registrationId = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
			}
			result.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		}
		context.startService(result);
	}

	/** Forgets the id and delivers it as unregistered; with no id held nothing is delivered. */
	public static void unregister(Context context) {
		SharedPreferences prefs = preferences(context);
		String registrationId = prefs.getString(KEY_REGISTRATION_ID, "");
		if (registrationId.length() == 0)
			return;
		prefs.edit().remove(KEY_REGISTRATION_ID).commit();
		Intent result = resultIntent(context);
		result.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, registrationId);
		context.startService(result);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static Intent resultIntent(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
		return intent;
	}
}
