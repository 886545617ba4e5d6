/*
 * Receives GCM push events for the device. Registration and unregistration are forwarded to
 * ServerUtilities, and errors and deleted-message counts are shown through
 * AppManager.displayMessage. Each incoming message goes from onMessage to displayNotification,
 * which parses the "message" extra into the shared AppManager.driverRatingBean, builds a one-line
 * pickup summary and posts a notification. That notification has "No Thanks" and "Rate Driver"
 * actions and a body tap that opens RateDriverActivity. The parsed bean and the
 * NotificationManager are stored as static fields on AppManager rather than kept in this service.
 */
package com.brilator.orders.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.AppNotificationUserViewDataBean;
import com.google.android.gcm.GCMBaseIntentService;

import java.text.SimpleDateFormat;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    static SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "MM-dd-yy hh:mm a");

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // Hands the new registration id to ServerUtilities.register; onUnregistered below passes
        // the id to ServerUtilities.unregister in the same way.
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // The payload is read only from the "message" extra; a null string passes through
        // displayNotification without posting anything.
        String message = intent.getExtras().getString("message");
        displayNotification(message);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // total is passed as the format argument of the gcm_deleted string resource.
        String message = getString(R.string.gcm_deleted, total);
        AppManager.displayMessage(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        AppManager.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        AppManager.displayMessage(context, getString(
                R.string.gcm_recoverable_error, errorId));
        // Returns the base class's answer, so the retry decision stays with GCMBaseIntentService;
        // this override only adds the log line and the on-screen message.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Shows a "Rate Your Driver" notification built from the driver data in the message.
     */
    private void displayNotification(final String jsonDriverView) {

        Log.i("Start", "notification");
        System.out.println("displayNotification start..");

        if (jsonDriverView != null) {
            try {

                String message = "";
                // An empty payload skips parsing and posting, so only a non-empty string can
                // produce a notification.
                if (!"".equals(jsonDriverView)) {
                    // The parsed bean replaces any earlier one on AppManager; if createInstance
                    // returns null, the text stays empty but the notification is still posted.
                    AppManager.driverRatingBean = AppNotificationUserViewDataBean.createInstance(jsonDriverView);
                    if (AppManager.driverRatingBean != null) {
                        // The summary starts with the pickup place name, or with the first street
                        // line when the place name is the empty string.
                        if("".equals(AppManager.driverRatingBean.getPickupPlaceName())) {
                            message += AppManager.driverRatingBean.getPickupStreet1();
                        } else {
                            message += AppManager.driverRatingBean.getPickupPlaceName();
                        }
                        // A city made only of digits is looked up with AppManager.getTownName, so
                        // "42" becomes ", " plus the returned town name, while "Springfield" is
                        // appended as ", Springfield". A null city throws here and lands in the
                        // catch below.
                        if(AppManager.driverRatingBean.getPickupCity().matches("[0-9]+")) {
                            String cityName = AppManager.getTownName(AppManager.driverRatingBean.getPickupCity(), null);
                            message += ", " + cityName;
                        } else {
                            message += ", " + AppManager.driverRatingBean.getPickupCity();
                        }
                    }
                    Intent intent = new Intent(this, RateDriverActivity.class);
                    PendingIntent alertIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
                    // The dismiss intent is built with id 100, the same id passed to notify below,
                    // so it refers to this notification.
                    PendingIntent moreInfoIntent = NotificationActivity.getDismissIntent(100, this);

                    // The builder uses RateDriverNotificationService.CHANNEL_ID, and createChannel
                    // runs before notify so the channel exists when the notification is posted.
                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, RateDriverNotificationService.CHANNEL_ID);
                    mBuilder.setContentTitle("Rate Your Driver").setContentText(message).setTicker("Rate Your Driver Alert!").setSmallIcon(R.drawable.icon)
                            .addAction(R.drawable.push_icon,"No Thanks",moreInfoIntent).addAction(R.drawable.push_icon,"Rate Driver",alertIntent);

// The stack builder object will contain an artificial back stack for the
// started Activity.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back stack for the Intent (but not the Intent itself)
                    stackBuilder.addParentStack(RateDriverActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
                    stackBuilder.addNextIntent(intent);
                    // The body tap uses the stack-built PendingIntent, so RateDriverActivity opens
                    // with its declared parent activities beneath it; FLAG_UPDATE_CURRENT reuses
                    // any matching PendingIntent with request code 0 and updates it.
                    mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
                    AppManager.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    RateDriverNotificationService.createChannel(AppManager.mNotificationManager);
                    // Posting with the fixed id 100 replaces a rating notification that is still
                    // showing instead of adding a second one.
                    AppManager.mNotificationManager.notify(100, mBuilder.build());
                }

            } catch (Exception ex) {
                // Any failure while parsing or building clears the shared bean, so no half-filled
                // rating data stays on AppManager.
                AppManager.driverRatingBean = null;

            }
        }
        System.out.println("displayNotification.. end");
    }



}
