package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.DataStore;
import stubserver.DataStore.Rec;

/**
 * Job 35: the customer's preferred drivers, blocked or removed through the REST endpoints. Home
 * hides the screen's button, so the test opens the screen directly once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferredDriversTest {

	/** A driver of the test's own on jane's list, so that the seeded drivers stay as they are. */
	private static Rec preferredDriver(String status) {
		DataStore data = AppFlow.server().data();
		String id = data.nextId("driver", "driverId", 6100);
		data.add("driver", "driverId", id, "driverNumber", "P" + id, "driverName", "Pat " + id, "phone", "8475550199", "cabId", "501");
		return data.add("preferred", "customerId", "1001", "driverId", id, "statusDesc", status);
	}

	private static PreferredDriversListActivity open() {
		return (PreferredDriversListActivity) AppFlow.launch(new Intent(RuntimeEnvironment.getApplication(), PreferredDriversListActivity.class));
	}

	/** The list row that shows the driver, or null. */
	private static View row(PreferredDriversListActivity screen, Rec preferred) {
		ListView list = screen.findViewById(R.id.driver_prefer_list);
		String number = "P" + preferred.get("driverId") + "\n";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.text_view_driver_detail)).getText().toString().startsWith(number))
				return v;
		}
		return null;
	}

	@Test
	public void blockAndRemoveTakeTheDriversOffTheList() {
		Rec blocked = preferredDriver("active");
		Rec removed = preferredDriver("active");
		AppFlow.login("jane@example.com", "secret1");
		PreferredDriversListActivity screen = open();
		AppFlow.waitUntil(() -> row(screen, blocked) != null && row(screen, removed) != null);
		assertEquals(View.GONE, screen.findViewById(R.id.lbl_no_data).getVisibility());

		row(screen, blocked).findViewById(R.id.button_driver_block).performClick();
		AppFlow.waitUntil(() -> row(screen, blocked) == null);
		assertEquals("Driver successfully updated", ShadowToast.getTextOfLatestToast());
		assertEquals("blocked", blocked.get("statusDesc"));
		assertEquals("9996", blocked.get("lastUpdatedBy"));

		row(screen, removed).findViewById(R.id.button_driver_delete).performClick();
		AppFlow.waitUntil(() -> row(screen, removed) == null);
		assertEquals("removed", removed.get("statusDesc"));

		// opened again, the list comes from the server: neither driver is on it
		Rec other = preferredDriver("active");
		PreferredDriversListActivity again = open();
		AppFlow.waitUntil(() -> row(again, other) != null);
		assertNull(row(again, blocked));
		assertNull(row(again, removed));
	}

	@Test
	public void onlyActiveDriversAreListedAndAFailedUpdateKeepsTheRow() {
		Rec blocked = preferredDriver("blocked");
		Rec gone = preferredDriver("active");
		AppFlow.login("jane@example.com", "secret1");
		PreferredDriversListActivity screen = open();
		AppFlow.waitUntil(() -> row(screen, gone) != null);
		assertNull(row(screen, blocked));

		// the server no longer knows the driver as preferred: it refuses the update
		AppFlow.server().data().remove(gone);
		row(screen, gone).findViewById(R.id.button_driver_block).performClick();
		AppFlow.waitUntil(() -> "Error updating driver".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(row(screen, gone));
	}
}
