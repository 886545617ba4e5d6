/*
 * Covers the driver-rating flow end to end against the stub server. Each test seeds its own rider
 * with one unrated ride and signs in as that rider. It gets the notification either by running
 * RateDriverNotificationService or by a GCM push through PushTest's helpers, then follows an
 * action into RateDriverActivity or NotificationActivity. The AppManager statics are cleared
 * before each test, and any polling thread is stopped after it, because both outlive a test within
 * one JVM.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilator.orders.app.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.DataStore;
import stubserver.DataStore.Rec;

/**
 * Job 34: the "Rate Your Driver" notification (polled by RateDriverNotificationService, or pushed
 * through GCMIntentService) opens RateDriverActivity, which stores the rating; "No Thanks"
 * dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDriverTest {

	/** A customer of the test's own with one completed, unrated ride, so the seeded rides stay as they are. */
	private static Rec customerWithRide() {
		// The returned record is the order, not the customer; loginAs rebuilds the user name from
		// its customerId.
		DataStore data = AppFlow.server().data();
		String id = data.nextId("customer", "customerId", 1100);
		data.add("customer", "customerId", id, "userName", "rider" + id + "@example.com", "password", "secret9", "firstName", "Rita",
				"lastName", "Rider", "street1", "1000 Central St", "townId", "1001", "state", "IL", "zip", "60201", "phone", "3125550177",
				"division", "1", "delivery", "N", "disclaimer", "Y");
		String orderId = data.nextId("order", "orderId", 20100);
		return data.add("order", "orderId", orderId, "confNumber", "88" + orderId, "customerId", id, "statusCode", "10", "fleetId", "1",
				"division", "1", "pickupDate", "2024-06-01 09:30:00", "pickupStreet1", "1000 Central St", "pickupCity", "1001",
				"pickupState", "IL", "cabId", "501", "driverId", "601", "estimatedRate", "Estimated Rate: $12.00 (4.1 miles)", "isOrderRated", "0");
	}

	private static void loginAs(Rec ride) {
		AppFlow.login("rider" + ride.get("customerId") + "@example.com", "secret9");
	}

	/** The app starts afresh: no ride kept from an earlier test of this JVM. */
	@Before
	public void noRideYet() {
		// These static fields survive from one test to the next in one JVM.
		AppManager.driverRatingBean = null;
		AppManager.recentOrder = null;
	}

	/** The service's polling thread never ends by itself; it ends with the test that started it. */
	@After
	@SuppressWarnings({ "deprecation", "removal" })
	public void stopPolling() {
		// A thread counts as the service's when any frame's class name starts with the service
		// class name, so inner classes match too. After stopping it, break moves on to the next
		// thread.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith(RateDriverNotificationService.class.getName())) {
					t.stop();
					break;
				}
	}

	@Test
	public void theRidePolledAfterLoginIsRatedFromTheNotification() throws Exception {
		Rec ride = customerWithRide();
		loginAs(ride);
		// home started the polling service; it looks every 10 s
		PushTest.runStartedServices(RateDriverNotificationService.class);
		AppFlow.waitUntil(() -> PushTest.notification(100) != null);
		Notification n = PushTest.notification(100);
		assertEquals("1000 Central St, Evanston", shadowOf(n).getContentText().toString());

		// The first action of the polled notification leads to RateDriverActivity.
		n.actions[0].actionIntent.send();
		RateDriverActivity rate = AppFlow.next(RateDriverActivity.class);
		assertTrue(((TextView) rate.findViewById(R.id.text_view_ride_detail)).getText().toString().contains("1000 Central St, Evanston"));
		((RatingBar) rate.findViewById(R.id.rating_bar_driver)).setRating(4);
		AppFlow.click(rate, R.id.button_improve_arrival_time);
		// The latest alert is the improve-arrival-time list; its first item is stored as "Arrived
		// late".
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(0);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.type(rate, R.id.edit_text_comment, "Friendly driver");
		AppFlow.click(rate, R.id.button_submit_rating);

		AppFlow.waitUntil(rate::isFinishing);
		assertEquals("Thank you for rating your driver.", ShadowToast.getTextOfLatestToast());
		// Submitting must clear the notification as well as store the rating.
		assertNull(PushTest.notification(100));
		Rec rating = AppFlow.server().data().first("rating", "orderId", ride.get("orderId"));
		assertEquals("4", rating.get("starRating"));
		assertEquals("Arrived late", rating.get("improveArrivalTime"));
		// Pricing was not chosen, so it is stored as an empty string.
		assertEquals("", rating.get("improvePricing"));
		assertEquals("Friendly driver", rating.get("comment"));
		assertEquals("601", rating.get("driverId"));
		// ride is the record made before the flow, so this shows the order record itself was
		// marked as rated.
		assertEquals("1", ride.get("isOrderRated"));
	}

	@Test
	public void noThanksDismissesThePushedNotificationAndStoresNothing() throws Exception {
		Rec ride = customerWithRide();
		loginAs(ride);
		PushTest.push(PushTest.ratingMessage(ride.get("orderId"), ride.get("customerId"), "", "1001"));
		AppFlow.waitUntil(() -> PushTest.notification(100) != null);

		// On a pushed notification, this first action leads to NotificationActivity, and the
		// assertions show nothing is stored.
		PushTest.notification(100).actions[0].actionIntent.send();
		AppFlow.next(NotificationActivity.class);
		assertNull(PushTest.notification(100));
		assertNull(AppFlow.server().data().first("rating", "orderId", ride.get("orderId")));
		assertEquals("0", ride.get("isOrderRated"));
	}

	@Test
	public void noStarsARefusedRatingOrNoRideAreShownToTheUser() throws Exception {
		AppFlow.login("jane@example.com", "secret1");
		// With no pushed or polled ride, since @Before cleared both statics, the screen shows a
		// toast and finishes at once.
		RateDriverActivity none = (RateDriverActivity) AppFlow.launch(new Intent(PushTest.app(), RateDriverActivity.class));
		assertEquals("There is no ride to rate.", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		// a pushed ride that the server does not know
		PushTest.push(PushTest.ratingMessage("99999", "1001", "O'Hare Airport", "O'Hare"));
		AppFlow.waitUntil(() -> PushTest.notification(100) != null);
		assertEquals("O'Hare Airport, O'Hare", shadowOf(PushTest.notification(100)).getContentText().toString());
		PushTest.notification(100).actions[1].actionIntent.send();
		RateDriverActivity rate = AppFlow.next(RateDriverActivity.class);

		// Without stars the screen refuses locally with an alert. With two stars the request
		// reaches the server, which answers "Order not found", and the screen stays open.
		AppFlow.click(rate, R.id.button_submit_rating);
		assertEquals("Please select a star rating.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((RatingBar) rate.findViewById(R.id.rating_bar_driver)).setRating(2);
		AppFlow.click(rate, R.id.button_submit_rating);
		AppFlow.waitUntil(() -> "Order not found".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(rate.isFinishing());
		assertNull(AppFlow.server().data().first("rating", "orderId", "99999"));
	}

	/** Android 8 and later show a notification only on a channel that the app has made. */
	static boolean onAChannel(Notification n) {
		// False when the notification has no channel id or the app never created that channel.
		return n.getChannelId() != null && ((NotificationManager) PushTest.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel(n.getChannelId()) != null;
	}

	/**
	 * True while any thread has a frame of the service class, the same test that stopPolling uses.
	 */
	private static boolean polling() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith(RateDriverNotificationService.class.getName()))
					return true;
		return false;
	}

	@Test
	public void thePolledRideIsNotifiedOnceOnAChannelAndPollingEndsWithTheService() throws Exception {
		loginAs(customerWithRide());
		// Only create is called on the service, and the notification must still appear.
		ServiceController<RateDriverNotificationService> service = Robolectric.buildService(RateDriverNotificationService.class).create();
		AppFlow.waitUntil(() -> PushTest.notification(100) != null);
		assertTrue(onAChannel(PushTest.notification(100)));
		// the user swipes it away; the next polls find the same ride
		((NotificationManager) PushTest.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
		// 11 s is more than the 10 s polling interval, so at least one more poll runs. The
		// notification must stay cancelled, which shows the ride is notified only once.
		Thread.sleep(11000);
		AppFlow.waitUntil(() -> true);
		assertNull(PushTest.notification(100));

		// Destroying the service must end the polling thread, which is waited for rather than
		// assumed.
		service.destroy();
		AppFlow.waitUntil(() -> !polling());
	}
}
