// Stand-in for the old Google Cloud Messaging client library (com.google.android.gcm), which no
// repository serves. Written from the app's manifest, which declares this receiver for the actions
// "com.google.android.c2dm.intent.RECEIVE" (a pushed message, its payload in the extras) and
// "com.google.android.c2dm.intent.REGISTRATION": it hands each intent it receives to the app's
// GCMBaseIntentService subclass, <package name>.GCMIntentService, by startService. A REGISTRATION
// intent goes on with the action that the stand-in GCMBaseIntentService reads as a registration result.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	static final String ACTION_C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		if (ACTION_C2DM_REGISTRATION.equals(intent.getAction()))
			service.setAction(GCMBaseIntentService.ACTION_REGISTRATION);
		service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
