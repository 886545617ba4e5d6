/*
 * Edits an upcoming order end to end. Each test adds an order to the server's DataStore with
 * ManageOrderTest.order, opens its edit screen from the upcoming list, changes fields through the
 * same pickup, drop-off, date and dialog screens used for new orders, and presses update. The
 * stored record is then read back. A successful update is detected by the Order Updated toast,
 * because the screen goes back up to the order list instead of starting a recorded activity.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.DataStore.Rec;

/** Job 18: edit an upcoming order through EditOrderActivity and the edit-mode screens, then "Update". */
@RunWith(RobolectricTestRunner.class)
public class ManageOrderEditTest {

	/**
	 * rowOf gives -1 for an order the upcoming page does not show, so the order must be upcoming
	 * for this to reach the edit screen.
	 */
	static EditOrderActivity openEdit(Rec order) {
		ManageOrderActivity manage = ManageOrderTest.openExistingOrders();
		ListView list = ManageOrderTest.page(manage, 0);
		ManageOrderTest.row(list, ManageOrderTest.rowOf(list, order.get("confNumber"))).findViewById(R.id.button_edit_order).performClick();
		return AppFlow.next(EditOrderActivity.class);
	}

	static String text(EditOrderActivity edit, int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	/** Types into the edit box of the latest dialog (callback number / special instructions) and presses Ok. */
	static void answerDialog(String text) {
		// Only the newest alert dialog is answered, so the button that opens it must be clicked
		// just before.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		ManageOrderTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	static void waitForOrderUpdated() {
		// The text is read from the R.id.text view of the toast's own layout, and the wait ends
		// only when it is exactly Order Updated.
		AppFlow.waitUntil(() -> ShadowToast.getLatestToast() != null
				&& "Order Updated.".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString()));
	}

	@Test
	public void editingDropoffTimeAndInstructionsUpdatesTheOrderOnTheServer() {
		Rec order = ManageOrderTest.order("1", "", 30);
		EditOrderActivity edit = openEdit(order);
		assertEquals("Home, 1000 Central St", text(edit, R.id.text_view_edit_pickup_address));
		assertEquals("OHare Airport", text(edit, R.id.text_view_edit_dropoff_address));
		assertEquals("Ring twice", text(edit, R.id.text_view_edit_special_instructions));
		assertEquals("PIN Number: 5511", text(edit, R.id.text_view_pin));

		// The drop-off change passes through residence, city and street screens and then returns
		// to a new EditOrderActivity, which is why edit is reassigned.
		AppFlow.click(edit, R.id.button_edit_pickup_dropoff_address);
		SelectDropoffActivity dropoff = AppFlow.next(SelectDropoffActivity.class);
		AppFlow.click(dropoff, R.id.button_residence);
		SelectCityActivity city = AppFlow.next(SelectCityActivity.class);
		AppFlow.type(city, R.id.edit_text_city, "Schaumburg");
		AppFlow.click(city, R.id.button_next);
		ResidenceAddressActivity address = AppFlow.next(ResidenceAddressActivity.class);
		AppFlow.type(address, R.id.edit_text_street1_address, "1400 Woodfield Rd");
		AppFlow.click(address, R.id.button_next);
		edit = AppFlow.next(EditOrderActivity.class);
		assertEquals("1400 Woodfield Rd, Schaumburg", text(edit, R.id.text_view_edit_dropoff_address));

		LocalDate day = LocalDate.now().plusDays(3);
		AppFlow.click(edit, R.id.button_edit_pickup_date);
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the date opens the time picker as a separate dialog, so the test waits until
		// the latest dialog is a TimePickerDialog before using it.
		AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(15, 45);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.waitUntil(() -> true);
		// 15:45 shows as 03:45 PM on screen but is stored as 15:45:00 after the update, so the
		// screen and server formats differ.
		assertEquals(day + " 03:45 PM", text(edit, R.id.text_view_edit_pickup_date));

		AppFlow.click(edit, R.id.button_edit_pickup_special_instructions);
		answerDialog("Meet at the side door");
		AppFlow.click(edit, R.id.button_edit_order_update);
		// then the screen navigates up to ManageOrderActivity, which Robolectric does not record as a started activity
		waitForOrderUpdated();
		// A residence drop-off stores the city id and street and clears the public place id, while
		// the untouched pickup keeps common place 4001.
		assertEquals("1003", order.get("destCity"));
		assertEquals("1400 Woodfield Rd", order.get("destStreet1"));
		assertEquals("", order.get("destPublicPlaceId"));
		assertEquals(day + " 15:45:00", order.get("pickupDate"));
		assertEquals("Meet at the side door", order.get("pickupInstructions"));
		assertEquals("4001", order.get("pickupCommonPlaceId"));
	}

	@Test
	public void pickupAndDropoffChangedOnTheBusinessScreenReplaceTheSavedPlaces() {
		// The drop-off starts as a common place instead of the default public place, so both ends
		// get replaced by business choices.
		Rec order = ManageOrderTest.order("1", "", 30).set("destPublicPlaceId", "").set("destCommonPlaceId", "4002")
				.set("destStreet1", "233 S Wacker Dr").set("destCity", "1155");
		EditOrderActivity edit = openEdit(order);
		AppFlow.click(edit, R.id.button_edit_pickup_address);
		AppFlow.click(AppFlow.next(SelectPickupActivity.class), R.id.button_business);
		OrderTaxiTest.pick(AppFlow.next(BusinessCityActivity.class), R.id.list_view_cities, "Oak Lawn");
		SearchBusinessActivity pickup = AppFlow.next(SearchBusinessActivity.class);
		OrderTaxiTest.street(pickup, "5300 W 95", "5300 W 95th St");
		AppFlow.type(pickup, R.id.edit_text_special_instructions_address, "By the side door");
		AppFlow.click(pickup, R.id.button_next);

		AppFlow.click(AppFlow.next(EditOrderActivity.class), R.id.button_edit_pickup_dropoff_address);
		AppFlow.click(AppFlow.next(SelectDropoffActivity.class), R.id.button_business);
		OrderTaxiTest.pick(AppFlow.next(BusinessCityActivity.class), R.id.list_view_cities, "Evanston");
		SearchBusinessActivity dropoff = AppFlow.next(SearchBusinessActivity.class);
		OrderTaxiTest.business(dropoff, "Davis", "Davis Street Station");
		AppFlow.click(dropoff, R.id.button_next);
		AppFlow.click(AppFlow.next(EditOrderActivity.class), R.id.button_edit_order_update);
		waitForOrderUpdated();
		// A business pickup found by street clears the saved common place, the business drop-off
		// sets a public place id, and the text typed on the business screen becomes the pickup
		// instructions.
		assertEquals("", order.get("pickupCommonPlaceId"));
		assertEquals("5300 W 95th St", order.get("pickupStreet1"));
		assertEquals("1302", order.get("destPublicPlaceId"));
		assertEquals("By the side door", order.get("pickupInstructions"));
	}

	@Test
	public void emptyInstructionsAreIgnoredAndAClosedOrderIsNotUpdated() {
		Rec order = ManageOrderTest.order("1", "", 30);
		EditOrderActivity edit = openEdit(order);
		AppFlow.click(edit, R.id.button_edit_pickup_special_instructions);
		// An empty answer is dropped, so the old instructions stay on screen.
		answerDialog("");
		assertEquals("Ring twice", text(edit, R.id.text_view_edit_special_instructions));

		// Status 10 is set on the server record after the screen has loaded, so the refusal comes
		// from the update request itself.
		order.set("statusCode", "10");
		AppFlow.click(edit, R.id.button_edit_pickup_callback);
		answerDialog("8475550199");
		// The callback dialog is kept so that the failure alert, not this dialog, is the one whose
		// message gets compared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppFlow.click(edit, R.id.button_edit_order_update);
		assertEquals("Failed to Update order.", AppFlow.alertMessage(before));
		// After the refusal the stored callback number is unchanged and the update button is still
		// shown, so the user remains on the edit screen.
		assertEquals("3125550100", order.get("callBackNumber"));
		assertTrue(edit.findViewById(R.id.button_edit_order_update).isShown());
	}

	/** In Japanese, a noon pickup shows as PM and opens its picker at noon; a picker closed unset opens again. */
	@Test
	@Config(qualifiers = "ja")
	public void aNoonPickupIsShownAsPmAndANewTimeIsSentInTheServersFormInAnyLanguage() {
		// 12:30 lies right after the AM/PM boundary: it must show as 12:30 PM and open the picker
		// at hour 12, not 0.
		LocalDate day = LocalDate.now().plusDays(2);
		Rec order = ManageOrderTest.order("1", "", 30).set("pickupDate", day + " 12:30:00");
		EditOrderActivity edit = openEdit(order);
		assertEquals(day + " 12:30 PM", text(edit, R.id.text_view_edit_pickup_date));
		TimePickerDialog timePicker = null;
		// In the first round the picker is cancelled; the second click must open it again at the
		// same hour.
		for (int i = 0; i < 2; i++) {
			AppFlow.click(edit, R.id.button_edit_pickup_date);
			((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The wait requires a showing picker, since the first round's cancelled picker is no
			// longer showing.
			AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
			timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			assertEquals(12, shadowOf(timePicker).getHourOfDay());
			if (i == 0)
				timePicker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		timePicker.updateTime(15, 45);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.click(edit, R.id.button_edit_order_update);
		waitForOrderUpdated();
		assertEquals(day + " 15:45:00", order.get("pickupDate"));
	}
}
