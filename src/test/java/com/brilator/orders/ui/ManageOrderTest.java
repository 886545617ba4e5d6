/*
 * Covers the existing-orders screen: the order lists, cancelling from a row, payment history with
 * its receipt, and tracking. Orders and payments are added to the server's DataStore under its
 * lock. The app then logs in, and the list for a tab is found through the fragment manager once
 * that fragment has a view. Rows are built through the adapter's getView, and the records are read
 * back after actions to check what the server stored. ManageOrderEditTest reuses the static
 * helpers.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CCOFPaymentDetailDataBean;
import com.brilator.orders.databeans.ExistingOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubserver.DataStore;
import stubserver.DataStore.Rec;

/** Jobs 17 (upcoming and past orders), 19 (cancel from the row) and 24 (payment history and receipt). */
@RunWith(RobolectricTestRunner.class)
public class ManageOrderTest {

	/** An order of jane (customer 1001) from her Home common place to O'Hare, picked up in the given hours from now. */
	static Rec order(String status, String cabId, int hoursFromNow) {
		// The ids are taken and the record added while holding the DataStore's lock, so no other
		// holder of that lock can add a record in between.
		DataStore d = AppFlow.server().data();
		synchronized (d) {
			// Seconds are zeroed and the date uses the server's yyyy-MM-dd HH:mm:ss form, the form
			// the edit tests compare pickupDate against.
			String date = LocalDateTime.now().plusHours(hoursFromNow).withSecond(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			// An empty cab id means no driver; otherwise the driver row with that cabId supplies
			// driverId.
			Rec driver = cabId.isEmpty() ? null : d.first("driver", "cabId", cabId);
			return d.add("order", "orderId", d.nextId("order", "orderId", 20001), "confNumber", d.nextId("order", "confNumber", 880001),
					"pinNumber", "5511", "customerId", "1001", "statusCode", status, "fleetId", "1", "division", "1", "pickupDate", date,
					"pickupPlaceName", "Home", "pickupCommonPlaceId", "4001", "pickupStreet1", "1000 Central St", "pickupCity", "1001",
					"pickupState", "IL", "pickupLat", "42.0451", "pickupLon", "-87.6877", "destPublicPlaceId", "316861",
					"destStreet1", "10000 W OHare Ave", "destCity", "1156", "destState", "IL", "numPassengers", "1", "cabTypeId", "7",
					"callBackNumber", "3125550100", "pickupInstructions", "Ring twice", "cabId", cabId,
					"driverId", driver == null ? "" : driver.get("driverId"), "estimatedRate", "Estimated Rate: $37.46 (19.3 miles)",
					"isOrderRated", "0", "enteredBy", "ANDROIDORDERING", "luggage", "N", "airportPickup", "N");
		}
	}

	/** Home -> Existing orders, with the lists loaded. */
	static ManageOrderActivity openExistingOrders() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		AppFlow.click(home, R.id.button_existing_orders);
		ManageOrderActivity manage = AppFlow.next(ManageOrderActivity.class);
		// Returns only once the pager has an adapter, which page() needs before it can look for
		// fragments.
		AppFlow.waitUntil(() -> manage.mPager.getAdapter() != null);
		return manage;
	}

	/** Taps the tab of pager page num (0 upcoming, 1 past, 2 payments) and returns its list once it is there. */
	static ListView page(ManageOrderActivity manage, int num) {
		// num indexes the array of tab buttons, so it must be 0, 1 or 2; any other value throws.
		AppFlow.click(manage, new int[] { R.id.button_upcoming_orders, R.id.button_past_orders, R.id.button_payment_history }[num]);
		// A one-element array lets the lambda record the fragment it finds, since a lambda can't
		// assign a local variable.
		OrderListFragment[] found = new OrderListFragment[1];
		AppFlow.waitUntil(() -> {
			for (Fragment f : manage.getSupportFragmentManager().getFragments())
				if (f instanceof OrderListFragment && f.getArguments().getInt("num") == num && f.getView() != null)
					found[0] = (OrderListFragment) f;
			return found[0] != null;
		});
		return found[0].getListView();
	}

	/** Position of the row whose order has the confirmation number, or -1. */
	static int rowOf(ListView list, String confNumber) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (((ExistingOrder) a.getItem(i)).getConfNumber().equals(confNumber))
				return i;
		return -1;
	}

	static View row(ListView list, int position) {
		// Passing no recycled view makes the adapter build a new row for the position, whether or
		// not that row is laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void clickDialogButton(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		AppFlow.waitUntil(() -> true);
	}

	@Test
	public void upcomingAndPastOrdersAreListedFromHome() {
		// Status 2 with a cab 20 hours ahead, status 10 with a cab 30 hours ago, and status 3 with
		// no cab 5 hours ahead: only the first should appear on the upcoming page and only the
		// second on the past page.
		Rec upcoming = order("2", "501", 20), past = order("10", "502", -30), cancelled = order("3", "", 5);
		ManageOrderActivity manage = openExistingOrders();

		ListView list = page(manage, 0);
		assertEquals(-1, rowOf(list, cancelled.get("confNumber")));
		String shown = text(row(list, rowOf(list, upcoming.get("confNumber"))), R.id.text_view_order_detail);
		assertTrue(shown, shown.startsWith("Conf# " + upcoming.get("confNumber") + "   PIN: 5511\n"));
		// The row shows a city name for pickup city 1001, a short name for the public place and
		// Cab# 101 for cab id 501, so the list text is not the raw record.
		assertTrue(shown, shown.contains("From: 1000 Central St, Evanston\nTo: O'Hare\nCab# 101"));
		assertEquals(-1, rowOf(list, past.get("confNumber")));

		list = page(manage, 1);
		// Switching tabs is also recorded in AppManager.currentManageOrderTab, here 1 for the past
		// page.
		assertEquals(1, AppManager.currentManageOrderTab);
		shown = text(row(list, rowOf(list, past.get("confNumber"))), R.id.text_view_order_detail);
		assertTrue(shown, shown.contains("Cab# 102") && shown.endsWith("Estimated Rate: $37.46 (19.3 miles)"));
		assertEquals(-1, rowOf(list, upcoming.get("confNumber")));
	}

	@Test
	public void cancellingFromTheRowCancelsOnTheServerAndAClosedOrderIsRefused() {
		Rec first = order("1", "", 30), second = order("1", "", 31);
		ManageOrderActivity manage = openExistingOrders();
		ListView list = page(manage, 0);

		row(list, rowOf(list, first.get("confNumber"))).findViewById(R.id.button_cancel_order).performClick();
		assertEquals("Do you really want to cancel this order?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		AppFlow.waitUntil(() -> "Your order has been canceled!".equals(ShadowToast.getTextOfLatestToast()));
		// After confirming, the stored status is 3 and the row is gone from the same list view.
		assertEquals("3", first.get("statusCode"));
		assertEquals(-1, rowOf(list, first.get("confNumber")));

		// completed meanwhile (e.g. the ride took place): the server refuses and the app says so
		second.set("statusCode", "10");
		row(list, rowOf(list, second.get("confNumber"))).findViewById(R.id.button_cancel_order).performClick();
		// The confirmation dialog is kept so that the failure message checked comes from a newer
		// alert.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Failed to cancel your order!", AppFlow.alertMessage(confirm));
		assertEquals("10", second.get("statusCode"));
		assertTrue(rowOf(list, second.get("confNumber")) >= 0);
	}

	@Test
	public void aPaymentRowOpensItsReceiptAndAVanishedPaymentShowsNone() {
		Rec ride = order("10", "501", -50);
		DataStore d = AppFlow.server().data();
		Rec pay;
		synchronized (d) {
			pay = d.add("payment", "transactionId", d.nextId("payment", "transactionId", 90001), "orderId", ride.get("orderId"),
					"customerId", "1001", "cardId", "7001", "amount", "37.46", "tip", "5.00", "total", "42.46", "approvalCode", "A77001",
					"paymentDate", "2024-06-01 10:05:00", "cabId", "501", "driverId", "601");
		}
		ManageOrderActivity manage = openExistingOrders();
		ListView list = page(manage, 2);
		int position = -1;
		// The payment row is picked out by transaction id.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((CCOFPaymentDetailDataBean) list.getAdapter().getItem(i)).getTransactionId().equals(pay.get("transactionId")))
				position = i;
		View row = row(list, position);
		// The row shows the date as month/day/year with a 12-hour time, the total with a dollar
		// sign, and card 7001 as VISA 1111.
		assertEquals("Transaction # " + pay.get("transactionId") + "   Conf# " + ride.get("confNumber") + "\n06/01/2024 10:05 AM\n$42.46 on VISA 1111",
				text(row, R.id.text_view_payment_detail));

		// Tapping the row shows the receipt in a popup window, found here as the application's
		// latest popup.
		list.performItemClick(row, position, position);
		AppFlow.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View receipt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(ride.get("confNumber"), text(receipt, R.id.txtViewOrderNum));
		assertEquals("101", text(receipt, R.id.txtViewCabNum));
		assertEquals("John Smith", text(receipt, R.id.txtViewDriver));
		assertEquals("42.46", text(receipt, R.id.txtViewAmount));
		assertEquals("A77001", text(receipt, R.id.txtViewApprovalCode));
		assertEquals("Jane Doe", text(receipt, R.id.txtViewName));
		PopupWindow shownReceipt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		receipt.findViewById(R.id.button_okay).performClick();
		assertFalse(shownReceipt.isShowing());

		// the payment is gone from the server (refunded): the service answers 404 and no receipt opens
		d.remove(pay);
		list.performItemClick(row, position, position);
		long end = System.currentTimeMillis() + 1500;
		AppFlow.waitUntil(() -> System.currentTimeMillis() > end);
		// The latest popup is still the closed receipt, so no new one opened.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == shownReceipt);
		assertNotNull(manage);
	}

	@Test
	public void trackingAnOrderWithNoCabYetIsRefused() {
		Rec booked = order("1", "", 40);
		ManageOrderActivity manage = openExistingOrders();
		ListView list = page(manage, 0);
		row(list, rowOf(list, booked.get("confNumber"))).findViewById(R.id.button_track_order).performClick();
		// With an empty cab id, the track button shows this alert instead of starting a tracking
		// screen.
		assertEquals("No cab has been assigned to this order yet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppFlow.waitUntil(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
