/*
 * Checks the push paths against the stub server. These are GCM registration storing and removing a
 * device record, a GCM broadcast turned into the driver-rating notification, and an FCM data
 * message rebroadcast for the home screen. Robolectric only records started services, so
 * runStartedServices replays them. push sends the broadcast and then runs the started
 * GCMIntentService, and notification reads what the shadow NotificationManager holds.
 * RateDriverTest calls these helpers statically.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.brilator.orders.app.ATOrderingFirebaseMessagingService;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.AppNotificationUserViewDataBean;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.DataStore.Rec;

/** Job 36: GCM registration on the backend, a pushed GCM message, and an FCM data message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the started services of the class as Android would (Robolectric only records them); an
	 * IntentService is waited for until it has handled its intent.
	 */
	static void runStartedServices(Class<? extends Service> cls) {
		Intent intent;
		// Each getNextStartedService call takes an intent off the recorded queue. Intents for
		// other classes are dropped, not kept for a later call, and a matching intent gets one
		// create and one startCommand.
		while ((intent = shadowOf(app()).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
				// An IntentService handles its intent on a worker thread, so the wait lasts until
				// it has stopped itself.
				if (service instanceof IntentService)
					AppFlow.waitUntil(() -> shadowOf(service).isStoppedBySelf());
			}
	}

	/** GCM delivers a message: the manifest's GCMBroadcastReceiver hands it to GCMIntentService. */
	static void push(String message) {
		// The category is the app's package name, which is what this broadcast is sent with.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("message", message));
		// The condition is always true; the call is made only for what AppFlow.waitUntil does
		// itself, before the started services are run.
		AppFlow.waitUntil(() -> true);
		runStartedServices(GCMIntentService.class);
	}

	static Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String ratingMessage(String orderId, String customerId, String placeName, String city) {
		// Builds the JSON by plain concatenation, so the values are not escaped. pickupCity "1001"
		// is shown as "Evanston", and a non-empty placeName takes the street's place, as the
		// asserts show.
		return "{\"orderId\":\"" + orderId + "\",\"cabId\":\"501\",\"driverId\":\"601\",\"customerId\":\"" + customerId
				+ "\",\"orderSatusId\":\"10\",\"pickupStreet1\":\"1000 Central St\",\"pickupCity\":\"" + city + "\",\"confNumber\":\"880001\","
				+ "\"desiredPickupDate\":\"2024-05-02 08:15\",\"gcmRegistrationId\":\"\",\"pickupPlaceName\":\"" + placeName + "\",\"townName\":\"\"}";
	}

	@Test
	public void homeRegistersTheDeviceAndUnregisteringRemovesIt() {
		AppFlow.login("jane@example.com", "secret1");
		runStartedServices(GCMIntentService.class);
		// An empty default makes a missing regId fail the length check instead of throwing.
		String regId = app().getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("regId", "");
		assertTrue(regId.length() > 0);
		AppFlow.waitUntil(() -> AppFlow.server().data().first("device", "regId", regId) != null);
		Rec device = AppFlow.server().data().first("device", "regId", regId);
		assertEquals("1001", device.get("customerId"));
		// A null macAddress is expected to be stored as an empty string.
		assertEquals(AppManager.macAddress == null ? "" : AppManager.macAddress, device.get("macAddress"));

		// Unregistering starts GCMIntentService again, and that run must delete the device record.
		GCMRegistrar.unregister(app());
		runStartedServices(GCMIntentService.class);
		AppFlow.waitUntil(() -> AppFlow.server().data().first("device", "regId", regId) == null);
	}

	@Test
	public void pushedMessageBecomesTheRateYourDriverNotification() {
		AppFlow.login("jane@example.com", "secret1");
		push(ratingMessage("20001", "1001", "", "1001"));
		AppFlow.waitUntil(() -> notification(100) != null);
		Notification n = notification(100);
		assertTrue(RateDriverTest.onAChannel(n));
		assertEquals("Rate Your Driver", shadowOf(n).getContentTitle().toString());
		assertEquals("1000 Central St, Evanston", shadowOf(n).getContentText().toString());
		assertEquals("No Thanks", n.actions[0].title.toString());
		assertEquals("Rate Driver", n.actions[1].title.toString());
		// Besides the notification, the pushed order is kept in AppManager.driverRatingBean.
		assertEquals("20001", AppManager.driverRatingBean.getOrderId());
	}

	@Test
	public void emptyOrBrokenPushedMessagesShowNothing() {
		AppFlow.login("jane@example.com", "secret1");
		push("");
		assertNull(notification(100));
		// A bean is set before the broken message, so the last assert shows that a bad message
		// also clears a pending rating.
		AppManager.driverRatingBean = AppNotificationUserViewDataBean.createInstance(ratingMessage("20001", "1001", "", "1001"));
		push("{not json");
		assertNull(notification(100));
		assertNull(AppManager.driverRatingBean);
	}

	@Test
	public void firebaseMessageIsBroadcastToHome() {
		AppFlow.login("jane@example.com", "secret1");
		ATOrderingFirebaseMessagingService service = Robolectric.buildService(ATOrderingFirebaseMessagingService.class).create().get();
		// onMessageReceived is called directly with a data-only message.
		service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("text", "Your cab is outside").build());

		// Only broadcasts with the service's action are counted. There must be exactly one,
		// limited to the app's own package, and a receiver from an inner class of MainActivity
		// must be registered for it.
		List<Intent> sent = shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> ATOrderingFirebaseMessagingService.INTENT_FILTER.equals(i.getAction())).collect(Collectors.toList());
		assertEquals(1, sent.size());
		assertEquals("Your cab is outside", sent.get(0).getStringExtra("message"));
		assertEquals(app().getPackageName(), sent.get(0).getPackage());
		assertNotNull(shadowOf(app()).getReceiversForIntent(sent.get(0)).stream()
				.filter(r -> r.getClass().getName().startsWith(MainActivity.class.getName() + "$")).findFirst().orElse(null));
	}
}
