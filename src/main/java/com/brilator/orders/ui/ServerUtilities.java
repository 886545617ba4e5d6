/*
 * Registers and unregisters this device's push-notification id with the messaging server through
 * MessageManager, and records the outcome with GCMRegistrar. Both calls send the customer id from
 * AppManager.customerInfo together with AppManager.FLEET_ID. register retries failures up to five
 * times with a randomized, doubling delay and blocks the calling thread during each sleep.
 * unregister makes a single attempt.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.util.Log;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

public final class ServerUtilities {
	
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final String TAG = "ServerUtilities";
    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     *
     */
    static void register(final Context context, String regId) {
        Log.i(TAG, "registering device (regId = " + regId + ")");
        // An empty string is sent when AppManager.macAddress is null.
        String macAddress = "";

        if (AppManager.macAddress != null)
        	macAddress = AppManager.macAddress;

        // The first delay is 2000 to 2999 ms and doubles after each failure. For example, 2500
        // gives sleeps of 2500, 5000, 10000 and 20000 ms before attempts two to five.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");

            try{
				// An attempt counts as successful when this call returns without throwing. The
				// server's reply is ignored by the empty callback.
				MessageManager.registerDeviceForNotification(AppManager.customerInfo.getCustomerId(), regId, macAddress, AppManager.FLEET_ID,
						new Callback() {
							@Override
							public void onMessage(String data) {
								
							}
						});
                // The device is marked as registered only after the call has returned.
                GCMRegistrar.setRegisteredOnServer(context, true);
                context.getString(R.string.server_registered);
                
                return;
            	
            }catch (Exception e){
            	Log.e(TAG, "Failed to register on attempt " + i + ":" + e);

                // There is no sleep after the fifth failure. The loop simply ends.
                if (i == MAX_ATTEMPTS) {
                    break;
                }

                try {
	                Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
	                Thread.sleep(backoff);
	                // increase backoff exponentially
	                backoff *= 2;
                } catch (InterruptedException e1) {
                    // Interrupted - stop retrying.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag that Thread.sleep cleared, so the caller can
                    // still see it.
                    Thread.currentThread().interrupt();
                    return;
                }

            }
        }
        context.getString(R.string.server_register_error, MAX_ATTEMPTS);
    }

    static void unregister(final Context context, String regId) {
        Log.i(TAG, "unregistering device (regId = " + regId + ")");
        
        try{
			MessageManager.unregisterDeviceForNotification(AppManager.customerInfo.getCustomerId(), regId, AppManager.FLEET_ID, new Callback() {
				
				@Override
				public void onMessage(String data) {

				}
			});
            // The device is marked as unregistered only if the unregister call did not throw.
            GCMRegistrar.setRegisteredOnServer(context, false);
        	context.getString(R.string.server_unregistered);
        }catch (Exception e){
        	context.getString(R.string.server_unregister_error, e.getMessage());
        }
    }
}
