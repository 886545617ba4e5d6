/*
 * Robolectric tests of the cab-tracking screen, TexiPathActivity, run against the server's
 * DataStore through AppFlow. Each test makes its own cab and an order for it, then prepares the
 * device. It opens tracking either by clicking through the existing-orders list (track) or by
 * building the activity from the started intent (trackAfter), which keeps a controller for
 * lifecycle steps. Assertions poll with AppFlow.waitUntil on screen texts, map markers or server
 * records, because the screen fills in asynchronously. Every test sets doTerminate in a finally
 * block, so it is set even when an assertion fails.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.DataStore;
import stubserver.DataStore.Rec;

/** Job 20 (track the cab, call the driver) and job 19 from the tracking screen (cancel). */
@RunWith(RobolectricTestRunner.class)
public class TrackCabTest {

	/** A cab of its own (off duty, so no other order gets it) 3 km north of jane's Home, with its driver. */
	static Rec cab() {
		DataStore d = AppFlow.server().data();
		// Locking the store keeps the nextId calls and the adds from interleaving with other
		// threads that use the same DataStore.
		synchronized (d) {
			String cabId = d.nextId("cab", "cabId", 501), number = d.nextId("cab", "cabNumber", 101);
			// The driver number is "D9" plus the cab number, so cab number 101 gives D9101, and
			// the driver is tied to the cab through cabId.
			d.add("driver", "driverId", d.nextId("driver", "driverId", 601), "driverNumber", "D9" + number, "driverName", "Ann Lee",
					"phone", "8475550177", "cabId", cabId);
			// Latitude 42.0720 lies due north of the device position set in deviceReady (42.0451,
			// same longitude); the first test's latitude checks rely on this.
			return d.add("cab", "cabId", cabId, "cabNumber", number, "fleetId", "1", "division", "1", "lat", "42.0720", "lon", "-87.6877",
					"modelA", "Toyota", "modelB", "Sienna", "image", "/AT/images/cabs/" + number + ".png", "onDuty", "N");
		}
	}

	/**
	 * The device knows where it is and may use the location and the phone. Android creates the manifest's
	 * PicassoProvider (which hands Picasso.get() its context) when the app starts; Robolectric does not.
	 */
	static void deviceReady() {
		Application app = RuntimeEnvironment.getApplication();
		// The authority is the package name followed by ".com.squareup.picasso".
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CALL_PHONE);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider must be enabled and hold a last known location, or the screen has no
		// device position to read.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(42.0451);
		here.setLongitude(-87.6877);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	static TexiPathActivity track(Rec order) {
		deviceReady();
		ManageOrderActivity manage = ManageOrderTest.openExistingOrders();
		ListView list = ManageOrderTest.page(manage, 0);
		// The row is found by the order's confNumber, so other orders in the list do not matter.
		ManageOrderTest.row(list, ManageOrderTest.rowOf(list, order.get("confNumber"))).findViewById(R.id.button_track_order).performClick();
		TexiPathActivity texi = AppFlow.next(TexiPathActivity.class);
		// Consuming this intent keeps it from being mistaken later for a screen or for the call
		// intent.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // its location permission request, not a screen
		return texi;
	}

	static String text(TexiPathActivity texi, int id) {
		return ((TextView) texi.findViewById(id)).getText().toString();
	}

	/**
	 * Markers are matched by title, and the tests pass the cab number as the title. The method
	 * returns null while the map is not ready or no marker has that title.
	 */
	static Marker marker(TexiPathActivity texi, String title) {
		if (texi.map != null)
			for (Marker m : texi.map.getMarkers())
				if (title.equals(m.getTitle()))
					return m;
		return null;
	}

	@Test
	public void theCabIsTrackedWithItsDriverAndTheDriverCanBeCalled() {
		Rec cab = cab();
		Rec order = ManageOrderTest.order("2", cab.get("cabId"), 0);
		TexiPathActivity texi = track(order);
		try {
			AppFlow.waitUntil(() -> text(texi, R.id.taxiDriverName).equals("Driver: Ann Lee"));
			assertEquals("8475550177", text(texi, R.id.taxiDriverCellPhone));
			assertEquals("Toyota Sienna", text(texi, R.id.taxiModel));
			assertEquals("#" + cab.get("cabNumber"), text(texi, R.id.taxiNumber));
			// Picasso hands the picture over after a 200 ms batch delay, timed by Robolectric's clock
			AppFlow.waitUntil(() -> {
				// Each poll advances Robolectric's main-looper clock by 250 ms, which is more than
				// Picasso's delay, so the image can arrive.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				return ((ImageView) texi.findViewById(R.id.taxiImage)).getDrawable() != null;
			});

			// the cab's marker appears where the server has the cab, which drives towards the pickup
			AppFlow.waitUntil(() -> marker(texi, cab.get("cabNumber")) != null);
			// The marker's first latitude must lie between the device (42.0451, exclusive) and the
			// cab's starting 42.0720 (inclusive).
			double start = marker(texi, cab.get("cabNumber")).getPosition().latitude;
			assertTrue(start <= 42.0720 && start > 42.0451);
			// The server's cab record must then move more than 0.001 degrees south of where the
			// marker first stood.
			AppFlow.waitUntil(() -> Double.parseDouble(cab.get("lat")) < start - 0.001);
			AppFlow.waitUntil(() -> text(texi, R.id.lbl_eta_message).startsWith("Assigned to taxi: " + cab.get("cabNumber") + " , "));
			assertTrue(text(texi, R.id.lbl_eta_message), text(texi, R.id.lbl_eta_message).contains("ETA:"));

			texi.findViewById(R.id.taxiDriverCellPhone).performClick();
			// Clicking the phone number only opens a confirmation; the positive button leads to an
			// ACTION_CALL intent with a tel: URI of the driver's phone.
			assertEquals("Do you want to call cab driver?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ManageOrderTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			Intent call = shadowOf(texi).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:8475550177", call.getDataString());
			// The call also has to leave a "callDriver" stat for this order on the server.
			AppFlow.waitUntil(() -> !AppFlow.server().data().find("stat", "kind", "callDriver", "orderId", order.get("orderId")).isEmpty());
		} finally {
			texi.doTerminate = true;
		}
	}

	@Test
	public void cancellingFromTheTrackingScreenIsRefusedOnceTheRideIsOverElseGoesHome() {
		Rec cab = cab();
		// Blanking the pickup position makes the screen geocode the pickup.
		Rec order = ManageOrderTest.order("2", cab.get("cabId"), 0).set("pickupLat", "").set("pickupLon", "");
		// The count is taken before tracking starts, so only an increase proves the geocoding;
		// stats left by other tests do not count.
		int geocoded = AppFlow.server().data().find("stat", "kind", "googleApi", "name", "Geocoding Android.cabTracking").size();
		TexiPathActivity texi = track(order);
		try {
			// a pickup the server has no position for is geocoded with Google, and the use is counted
			AppFlow.waitUntil(() -> AppFlow.server().data().find("stat", "kind", "googleApi", "name", "Geocoding Android.cabTracking").size() > geocoded);
			AppFlow.waitUntil(() -> marker(texi, cab.get("cabNumber")) != null);
			AppFlow.waitUntil(() -> text(texi, R.id.taxiDriverName).equals("Driver: Ann Lee"));
			// With status 10 the cancel must fail with the failure dialog and leave the status
			// unchanged. With status 2 it must succeed, return to MainActivity and leave the order
			// at 3.
			order.set("statusCode", "10");
			AppFlow.click(texi, R.id.button_cancel_order);
			ManageOrderTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			AppFlow.waitUntil(() -> "Failed to cancel your order!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertEquals("10", order.get("statusCode"));

			order.set("statusCode", "2");
			AppFlow.click(texi, R.id.button_cancel_order);
			ManageOrderTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			AppFlow.next(MainActivity.class);
			assertEquals("3", order.get("statusCode"));
			// No record for this order may still hold status 2.
			assertFalse(AppFlow.server().data().find("order", "orderId", order.get("orderId"), "statusCode", "2").size() > 0);
		} finally {
			texi.doTerminate = true;
		}
	}

	/** Opens the order's tracking from the upcoming list, after a change to the server's data, and keeps the screen's controller. */
	static ActivityController<TexiPathActivity> trackAfter(Rec order, Runnable change) {
		deviceReady();
		ListView list = ManageOrderTest.page(ManageOrderTest.openExistingOrders(), 0);
		// The change runs after the list has loaded but before the click, so the list shows the
		// old data while tracking reads the changed data.
		change.run();
		ManageOrderTest.row(list, ManageOrderTest.rowOf(list, order.get("confNumber"))).findViewById(R.id.button_track_order).performClick();
		// A one-element array lets the lambda store the intent it finds, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		AppFlow.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// setup() takes the built activity through create, start and resume, and the caller gets
		// the controller for further lifecycle steps.
		return Robolectric.buildActivity(TexiPathActivity.class, started[0]).setup();
	}

	@Test
	public void theCabIsDrawnWhenItsDetailsLackThePickupPosition() {
		Rec cab = cab();
		Rec order = ManageOrderTest.order("1", cab.get("cabId"), 0);
		TexiPathActivity texi = trackAfter(order, () -> order.set("pickupLat", "").set("pickupLon", "")).get();
		try {
			AppFlow.waitUntil(() -> marker(texi, cab.get("cabNumber")) != null);
		} finally {
			texi.doTerminate = true;
		}
	}

	@Test
	public void trackingGoesOnWhenTheScreenComesBack() {
		Rec cab = cab();
		Rec order = ManageOrderTest.order("2", cab.get("cabId"), 0);
		ActivityController<TexiPathActivity> screen = trackAfter(order, () -> {
		});
		TexiPathActivity texi = screen.get();
		try {
			AppFlow.waitUntil(() -> texi.updateCabLocation != null);
			// Stopping the screen must clear updateCabLocation.
			screen.pause().stop();
			AppFlow.waitUntil(() -> texi.updateCabLocation == null);
			// After a two-second wall-clock pause, the cab's latitude is recorded; after restart
			// and resume, the test waits for the server's latitude to differ from it.
			long settled = System.currentTimeMillis() + 2000;
			AppFlow.waitUntil(() -> System.currentTimeMillis() > settled);
			String left = cab.get("lat");
			screen.restart().resume();
			AppFlow.waitUntil(() -> !cab.get("lat").equals(left));
		} finally {
			texi.doTerminate = true;
		}
	}
}
