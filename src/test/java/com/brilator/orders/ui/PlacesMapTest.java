/*
 * Exercises choosing a pickup from the device's position. Each test places the device through
 * Robolectric's location manager and sets what the geocoder shadow answers. It then signs in and
 * goes from taxi-now through find-me to the map screen. The DeviceGeocoder shadow, installed for
 * the whole class by @Config, returns its static line as one address. It also records whether it
 * was ever called on the main looper. The @Before method resets both fields and grants fine
 * location permission, so every test starts alike. Picking lists, submitting and reading alerts
 * come from OrderTaxiTest's helpers.
 */
package com.brilator.orders.ui;

import static com.brilator.orders.ui.AppFlow.click;
import static com.brilator.orders.ui.AppFlow.launch;
import static com.brilator.orders.ui.AppFlow.next;
import static com.brilator.orders.ui.AppFlow.waitUntil;
import static com.brilator.orders.ui.OrderTaxiTest.committed;
import static com.brilator.orders.ui.OrderTaxiTest.payInTaxiAndSubmit;
import static com.brilator.orders.ui.OrderTaxiTest.pick;
import static com.brilator.orders.ui.OrderTaxiTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.brilator.orders.app.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyStore;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import stubserver.DataStore.Rec;

/** Job 9: a taxi from where I am (device position, the map centre's address, nearby places from the Places stand-in, one place's details). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesMapTest.DeviceGeocoder.class)
public class PlacesMapTest {

	/** Robolectric's Geocoder knows no addresses: this one answers what the test says the device's geocoder finds. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static and shared by every geocoder instance, so each test sets it before the lookup and
		 * device() clears it.
		 */
		static String line;
		static boolean onMainThread;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// With |= a single main-thread call keeps the flag true for the rest of the test.
			onMainThread |= Looper.myLooper() == Looper.getMainLooper();
			Address a = new Address(Locale.US);
			a.setAddressLine(0, line);
			// A null line gives an empty list, as if the geocoder found no address; otherwise it
			// gives one address whose first line is the test's text.
			return line == null ? List.of() : List.of(a);
		}
	}

	@Before
	public void device() {
		// Grants fine location for each test, since the find-me path needs it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		DeviceGeocoder.line = null;
		DeviceGeocoder.onMainThread = false;
	}

	@Test
	public void taxiNowFromTheAddressOfTheMapCentre() {
		at(42.0451, -87.6877);
		DeviceGeocoder.line = "1000 Central St, Evanston, IL 60201, USA";
		PlacesMapActivity map = findMe();
		// The address field fills asynchronously, so the test waits for the geocoder's street
		// before going on.
		waitUntil(() -> text(map, R.id.edit_text_address).startsWith("1000 Central St"));
		// The flag is only set when getFromLocation ran on the main looper, so false shows the
		// lookup ran on another thread.
		assertFalse("the geocoder blocks the main thread", DeviceGeocoder.onMainThread);
		shadowOf(map).clickMenuItem(R.id.item_set_as_pickup);
		click(next(SelectDropoffActivity.class), R.id.button_recent_locations);
		pick(next(SelectRecentDropoffActivity.class), R.id.list_view_recent_dropoff, "Elgin Library");

		Rec order = committed(payInTaxiAndSubmit(next(OrderDetailActivity.class)));
		assertEquals("1000 Central St", order.get("pickupStreet1"));
		assertEquals("1001", order.get("pickupCity"));
		assertEquals("1234", order.get("destPublicPlaceId"));
	}

	@Test
	public void aBuildingRangeAsksForANearbyPlaceAndItsDetails() {
		at(41.8917, -87.6086);
		DeviceGeocoder.line = "600-700 E Grand Ave, Chicago, IL 60611, USA";
		PlacesMapActivity map = findMe();
		waitUntil(() -> text(map, R.id.edit_text_address).startsWith("600-700"));
		shadowOf(map).clickMenuItem(R.id.item_set_as_pickup);
		// A numbered range such as 600-700 does not go straight to drop-off: a dialog asks for one
		// building first.
		Dialog building = ShadowDialog.getLatestDialog();
		building.findViewById(R.id.button_near_by_places).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view_near_by_places) != null);
		ListView places = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_near_by_places);
		waitUntil(() -> places.getAdapter() != null);
		assertEquals(1, places.getAdapter().getCount());
		// The row view is built through the adapter and handed to performItemClick at position 0,
		// the only place the list holds.
		android.view.View row = places.getAdapter().getView(0, null, places);
		places.performItemClick(row, 0, 0);
		next(SelectDropoffActivity.class);
		assertEquals("Navy Pier", AppManager.order.getPickupLocation());
		assertEquals("600 E Grand Ave", AppManager.order.getPickupStreet1());
		assertEquals("1155", AppManager.order.getPickupCity());

		SinglePlaceActivity place = (SinglePlaceActivity) launch(new Intent(RuntimeEnvironment.getApplication(), SinglePlaceActivity.class)
				.putExtra(SinglePlaceActivity.KEY_REFERENCE, "1402"));
		waitUntil(() -> text(place, R.id.name).contains("Navy Pier"));
		assertEquals("Address: 600 E Grand Ave, Chicago, IL, USA", text(place, R.id.address));
		assertEquals("Latitude: 41.8917", text(place, R.id.text_view_latitude));
	}

	@Test
	public void noPositionOrUnknownPlaceIsSaid() {
		// With GPS turned off, find-me shows a GPS status alert instead of opening the map.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		// Cleared just before find-me, so the latest alert can only be the one that click opens.
		ShadowAlertDialog.reset();
		click(next(SelectPickupActivity.class), R.id.button_find_me);
		assertEquals("GPS Status", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		SinglePlaceActivity place = (SinglePlaceActivity) launch(new Intent(RuntimeEnvironment.getApplication(), SinglePlaceActivity.class)
				.putExtra(SinglePlaceActivity.KEY_REFERENCE, "no-such-place"));
		waitUntil(() -> OrderTaxiTest.alert() != null);
		assertEquals("Sorry error occured.", shadowOf(OrderTaxiTest.alert()).getMessage().toString());
		assertTrue(text(place, R.id.name).isEmpty() || !text(place, R.id.name).contains("Navy"));
	}

	/** The device is at the position (Robolectric's location manager, GPS on). */
	private static void at(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The provider is enabled and given a last known location, so the app can read the
		// position without waiting for an update.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static PlacesMapActivity findMe() {
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_find_me);
		return next(PlacesMapActivity.class);
	}

	@Test
	public void theMapScreenIsTurned() {
		at(42.0451, -87.6877);
		DeviceGeocoder.line = "1000 Central St, Evanston, IL 60201, USA";
		click(AppFlow.login("jane@example.com", "secret1"), R.id.button_taxi_now);
		click(next(SelectPickupActivity.class), R.id.button_find_me);
		// The map screen is taken through OrderTaxiTest.kept and recreated. The address must still
		// arrive in the new instance.
		PlacesMapActivity map = OrderTaxiTest.kept(PlacesMapActivity.class).recreate().get();
		waitUntil(() -> text(map, R.id.edit_text_address).startsWith("1000 Central St"));
	}

	@Test
	public void aFailedNearbySearchIsSaidAndTheNextOneWaitsForItsReply() throws Exception {
		at(41.8917, -87.6086);
		DeviceGeocoder.line = "600-700 E Grand Ave, Chicago, IL 60611, USA";
		PlacesMapActivity map = findMe();
		waitUntil(() -> text(map, R.id.edit_text_address).startsWith("600-700"));
		// the device reaches no Google server: its TLS trusts no certificate
		KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with nulls makes an empty key store, so the trust managers built from it accept
		// no certificate and every HTTPS handshake through the default factory fails.
		none.load(null, null);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(none);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// The previous default factory is saved and put back in the finally block, so later tests
		// connect normally even if the wait fails.
		SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			ShadowAlertDialog.reset();
			nearbyPlaces(map);
			waitUntil(() -> OrderTaxiTest.alert() != null);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
		}
		assertEquals("Sorry error occured.", shadowOf(OrderTaxiTest.alert()).getMessage().toString());

		// a slow reply: the stand-in answers once the test lets go of its data
		synchronized (AppFlow.server().data()) {
			nearbyPlaces(map);
			// The sleep gives the background request time to reach the server data and block on
			// its lock. Idling then handles anything already posted to the main thread. If the
			// list had come early, the latest dialog would not still be the showing progress
			// dialog.
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("the list came before its reply", ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		}
		// Leaving the synchronized block frees the data, so the reply can come and the list dialog
		// replace the progress dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view_near_by_places) != null);
	}

	/** Sets the address as pickup, which asks for one building, and looks for the places nearby. */
	private static void nearbyPlaces(PlacesMapActivity map) {
		// Works only when the map shows a building range, as the building dialog with the
		// nearby-places button appears only then.
		shadowOf(map).clickMenuItem(R.id.item_set_as_pickup);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_near_by_places).performClick();
	}
}
