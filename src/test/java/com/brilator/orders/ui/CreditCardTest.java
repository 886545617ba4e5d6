/*
 * Adds, activates, edits and deletes credit cards through the card tab of the customer profile,
 * and checks the results directly in the StubServer's card and sms records. card() seeds a card
 * record for a customer made by ProfileContactsTest.newCustomer; openProfile, row and showTab then
 * find that card's row by its masked number. Tests keep the Rec they seeded or read and assert on
 * it after the UI flow, so they rely on those records changing in place when the app updates the
 * server. pickExpiry drives the month-year dialog that focusing the expiry field brings up.
 */
package com.brilator.orders.ui;

import static com.brilator.orders.ui.ProfileContactsTest.choose;
import static com.brilator.orders.ui.ProfileContactsTest.focusType;
import static com.brilator.orders.ui.ProfileContactsTest.newCustomer;
import static com.brilator.orders.ui.ProfileContactsTest.openProfile;
import static com.brilator.orders.ui.ProfileContactsTest.row;
import static com.brilator.orders.ui.ProfileContactsTest.showTab;
import static com.brilator.orders.ui.ProfileContactsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DataStore;
import stubserver.DataStore.Rec;

/** Jobs 28 and 29: adding a card and activating it with the SMS PIN, then managing the cards. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardTest {

	/**
	 * Stores a card for customer c directly in the server data, without going through the app. The
	 * label takes the characters from index 12 on, so "4012888888881881" gives "VISA 1881", and
	 * the number must be at least 12 characters long. Card and billing ids come from nextId,
	 * seeded with 7001 and 8001. The billing town id here is the one the edit test expects to show
	 * as Evanston.
	 */
	static Rec card(Rec c, String number, String isDefault, String activated) {
		DataStore d = AppFlow.server().data();
		return d.add("card", "cardId", d.nextId("card", "cardId", 7001), "customerId", c.get("customerId"), "cardType", "3", "label",
				"VISA " + number.substring(12), "cardNumber", number, "expiry", "1230", "cvv", "321", "firstName", "Pat", "lastName", "Test",
				"email", c.get("userName"), "billingState", "IL", "billingTownId", "1001", "street1", "1000 Central St", "zip", "60201",
				"outsideUS", "F", "billingId", d.nextId("card", "billingId", 8001), "isDefault", isDefault, "activated", activated,
				"cell", "3125559999", "pin", "246810");
	}

	/** Opens the month-year picker of the expiry field and picks the month (1-12) and year. */
	static void pickExpiry(Activity a, int month, int year) {
		// Focus on the expiry field opens the picker. The wait ends only on a showing alert dialog
		// that holds a year picker, so an older dialog cannot match.
		a.findViewById(R.id.edit_text_expiry).requestFocus();
		AppFlow.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.year_picker) != null);
		// The month picker counts from 0, hence month - 1: picking 11 and 2031 sets 10 and 2031,
		// and the field then reads "11/31".
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(month - 1);
		((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(year);
		// Confirms the choice, then idles the main looper so the field shows the new value before
		// the caller reads it.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addACardAndActivateItWithTheSmsPin() {
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 3);
		// The add item of the profile menu opens the card form from tab 3, the card tab.
		shadowOf(profile).clickMenuItem(R.id.item_add_contact);
		AddCreditCardDetailsActivity details = AppFlow.next(AddCreditCardDetailsActivity.class);
		// VISA is checked at start and left so
		AppFlow.type(details, R.id.edit_text_name, "Pat Test");
		AppFlow.type(details, R.id.edit_text_number, "4012888888881881");
		// November 2031 shows as "11/31" here and is stored later as "1131".
		pickExpiry(details, 11, 2031);
		assertEquals("11/31", ((EditText) details.findViewById(R.id.edit_text_expiry)).getText().toString());
		AppFlow.type(details, R.id.edit_text_cell_number, "3125550142");
		AppFlow.type(details, R.id.edit_text_email, "pat@example.com");
		AppFlow.click(details, R.id.button_submit);

		CreditCardBillingAddressActivity billing = AppFlow.next(CreditCardBillingAddressActivity.class);
		// State, city and street are each typed as a prefix and then picked by their full name
		// from the matching list.
		focusType(billing, R.id.edit_text_state, "Illi");
		choose(billing, R.id.list_view_states, "Illinois");
		focusType(billing, R.id.edit_text_city, "Oak");
		choose(billing, R.id.list_view_city, "Oak Lawn");
		focusType(billing, R.id.edit_text_display_address, "5300 W 95");
		choose(billing, R.id.list_view_address, "5300 W 95th St");
		AppFlow.type(billing, R.id.edit_text_display_zip, "60453");
		AppFlow.click(billing, R.id.button_submit);

		CCOFPhoneNumberVerification verify = AppFlow.next(CCOFPhoneNumberVerification.class);
		// The card is written before the PIN screen opens, and it is not activated yet; the SMS
		// sent to the typed cell ends with its PIN.
		Rec card = AppFlow.server().data().first("card", "customerId", c.get("customerId"));
		assertEquals("1131", card.get("expiry"));
		assertEquals("5300 W 95th St", card.get("street1"));
		assertEquals("3", card.get("cardType"));
		assertEquals("VISA 1881", card.get("label"));
		assertEquals("pat@example.com", card.get("email"));
		assertEquals("FALSE", card.get("activated"));
		assertTrue(AppFlow.server().data().first("sms", "phone", "3125550142").get("text").endsWith(card.get("pin")));
		// Right after a new card's SMS, the resend link starts disabled.
		assertFalse(verify.findViewById(R.id.text_view_resend_sms).isClickable());
		AppFlow.type(verify, R.id.edit_text_confirmation_code, card.get("pin"));
		AppFlow.type(verify, R.id.edit_text_cvv, "987");
		AppFlow.click(verify, R.id.button_verify_ccof_pin);

		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 3);
		// After the right PIN and a CVV, the same record is activated and made the default. Its
		// row shows the default mark and hides the activate link.
		assertEquals("TRUE", card.get("activated"));
		assertEquals("1", card.get("isDefault"));
		View cardRow = row(profile, 3, "XXXXXXXXXXXX1881");
		assertEquals(View.VISIBLE, cardRow.findViewById(R.id.image_view_default_card).getVisibility());
		assertEquals(View.GONE, cardRow.findViewById(R.id.text_view_activate_now).getVisibility());
	}

	@Test
	public void editBillingExpiryAndCvvThenMakeDefaultAndDelete() {
		Rec c = newCustomer();
		// Two activated cards are stored: the first is the default and the second is not.
		Rec first = card(c, "4111111111111111", "1", "TRUE"), second = card(c, "4012888888881881", "0", "TRUE");
		CustomerProfileActivity profile = openProfile(c, 3);
		// Editing the second card opens the billing form, filled in from its record.
		row(profile, 3, "XXXXXXXXXXXX1881").findViewById(R.id.button_credit_card_edit).performClick();
		CreditCardBillingAddressActivity billing = AppFlow.next(CreditCardBillingAddressActivity.class);
		assertEquals("Evanston", ((EditText) billing.findViewById(R.id.edit_text_city)).getText().toString());
		AppFlow.type(billing, R.id.edit_text_display_zip, "60202");
		AppFlow.type(billing, R.id.edit_text_cvv, "555");
		pickExpiry(billing, 3, 2032);
		AppFlow.click(billing, R.id.button_submit);
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 3);
		// Zip, CVV and expiry changed (March 2032 is stored as "0332"), while the first name,
		// which was not touched, stays as it was.
		assertEquals("60202", second.get("zip"));
		assertEquals("555", second.get("cvv"));
		assertEquals("0332", second.get("expiry"));
		assertEquals("Pat", second.get("firstName"));

		// Making the second card the default reloads the profile and takes the default away from
		// the first card.
		row(profile, 3, "XXXXXXXXXXXX1881").findViewById(R.id.text_view_mark_as_default).performClick();
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 3);
		assertEquals("1", second.get("isDefault"));
		assertEquals("0", first.get("isDefault"));

		// Deleting needs a confirmation. The wait ends once the first card's record is gone from
		// the server, and only then are the reloaded profile and its toast checked.
		row(profile, 3, "XXXXXXXXXXXX1111").findViewById(R.id.button_credit_card_delete).performClick();
		ProfileContactsTest.confirm();
		AppFlow.waitUntil(() -> AppFlow.server().data().first("card", "cardId", first.get("cardId")) == null);
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 3);
		assertTrue(toast().contains("Credit Card Details has been deleted"));
	}

	@Test
	public void activateLaterWithAResentPinToANewCell() {
		Rec c = newCustomer();
		Rec card = card(c, "4012888888881881", "0", "FALSE");
		CustomerProfileActivity profile = openProfile(c, 3);
		// A card that is not activated shows the not-activated label and an activate link, and the
		// PIN screen opened from that link has the resend link enabled.
		View cardRow = row(profile, 3, "XXXXXXXXXXXX1881");
		assertEquals(View.VISIBLE, cardRow.findViewById(R.id.text_view_card_not_activated).getVisibility());
		cardRow.findViewById(R.id.text_view_activate_now).performClick();
		CCOFPhoneNumberVerification verify = AppFlow.next(CCOFPhoneNumberVerification.class);
		assertTrue(verify.findViewById(R.id.text_view_resend_sms).isClickable());

		// Resending to a new cell number sends the SMS there, writes that number into the card
		// record and disables the link.
		AppFlow.type(verify, R.id.edit_text_new_cell_num, "3125550177");
		AppFlow.click(verify, R.id.text_view_resend_sms);
		AppFlow.waitUntil(() -> AppFlow.server().data().first("sms", "phone", "3125550177") != null);
		assertEquals("3125550177", card.get("cell"));
		assertFalse(verify.findViewById(R.id.text_view_resend_sms).isClickable());
		// the countdown service that the screen started ticks each second and frees the resend link after 60 s
		Robolectric.buildService(ResendVerificationPinService.class).create().startCommand(0, 1);
		// Three seconds of looper time leave "00:57" (60 - 3). Fifty-eight more make 61 seconds,
		// past the 60, so the link must be clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:57", ((TextView) verify.findViewById(R.id.text_view_count_down_time)).getText().toString().substring(0, 5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertTrue(verify.findViewById(R.id.text_view_resend_sms).isClickable());

		// A wrong PIN brings a failure toast and leaves the card not activated; the right PIN then
		// activates it and makes it the default.
		AppFlow.type(verify, R.id.edit_text_confirmation_code, "000000");
		AppFlow.type(verify, R.id.edit_text_cvv, "321");
		AppFlow.click(verify, R.id.button_verify_ccof_pin);
		AppFlow.waitUntil(() -> "Credit Card Activation failed.".equals(toastOrNull()));
		assertEquals("FALSE", card.get("activated"));
		AppFlow.type(verify, R.id.edit_text_confirmation_code, card.get("pin"));
		AppFlow.click(verify, R.id.button_verify_ccof_pin);
		showTab(AppFlow.next(CustomerProfileActivity.class), 3);
		assertEquals("TRUE", card.get("activated"));
		assertEquals("1", card.get("isDefault"));
	}

	@Test
	public void aNumberFailingTheChecksOrOfTheWrongTypeStaysOnTheForm() {
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 3);
		shadowOf(profile).clickMenuItem(R.id.item_add_contact);
		AddCreditCardDetailsActivity details = AppFlow.next(AddCreditCardDetailsActivity.class);
		// A Master Card choice with a VISA number. The first number differs from the valid one
		// only in its last digit and fails the number check; the valid number then fails the type
		// check against the Master Card choice.
		AppFlow.click(details, R.id.credit_card_master);
		AppFlow.type(details, R.id.edit_text_name, "Pat Test");
		AppFlow.type(details, R.id.edit_text_number, "4012888888881882");
		AppFlow.type(details, R.id.edit_text_cell_number, "3125550142");
		AppFlow.type(details, R.id.edit_text_email, "pat@example.com");
		AppFlow.click(details, R.id.button_submit);
		assertEquals("Invalid Credit Card Number", String.valueOf(((EditText) details.findViewById(R.id.edit_text_number)).getError()));
		AppFlow.type(details, R.id.edit_text_number, "4012888888881881");
		AppFlow.click(details, R.id.button_submit);
		assertEquals("Credit Card Type Selected is Not Valid", String.valueOf(((EditText) details.findViewById(R.id.edit_text_number)).getError()));
		// An always-true condition makes waitUntil idle the main looper once, so any screen start
		// still queued is recorded before the check that none happened.
		AppFlow.waitUntil(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Returns null while no toast has been shown, so a wait can poll for a toast before any
	 * exists; otherwise returns what toast() gives.
	 */
	static String toastOrNull() {
		return org.robolectric.shadows.ShadowToast.getLatestToast() == null ? null : toast();
	}

	@Test
	public void anUpdateOfACardGoneFromTheServerIsReportedAsFailed() {
		Rec c = newCustomer();
		Rec gone = card(c, "4012888888881881", "1", "TRUE");
		CustomerProfileActivity profile = openProfile(c, 3);
		row(profile, 3, "XXXXXXXXXXXX1881").findViewById(R.id.button_credit_card_edit).performClick();
		CreditCardBillingAddressActivity billing = AppFlow.next(CreditCardBillingAddressActivity.class);
		AppFlow.server().data().remove(gone); // deleted on another device meanwhile
		AppFlow.type(billing, R.id.edit_text_cvv, "555");
		pickExpiry(billing, 3, 2032);
		AppFlow.click(billing, R.id.button_submit);
		// The update then finds no card on the server, so the failure message shows and no screen
		// is started.
		AppFlow.waitUntil(() -> ProfileContactsTest.shown("Failed to update Credit Card."));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aStoredCardShownOnTheAddFormSavesItsExpiry() {
		Rec c = newCustomer();
		card(c, "4012888888881881", "1", "TRUE");
		CustomerProfileActivity profile = openProfile(c, 3);
		row(profile, 3, "XXXXXXXXXXXX1881").findViewById(R.id.button_credit_card_edit).performClick();
		// The edit screen of the stored card is opened and left through backView before the
		// payment screen is launched on its own.
		AppFlow.next(CreditCardBillingAddressActivity.class).backView(null);
		HowToPayActivity pay = (HowToPayActivity) AppFlow.launch(new android.content.Intent(RuntimeEnvironment.getApplication(), HowToPayActivity.class));
		AppFlow.click(pay, R.id.button_add_credit_card);
		AddCreditCardDetailsActivity details = AppFlow.next(AddCreditCardDetailsActivity.class);
		// The add form reached from the payment screen shows the stored card's expiry "1230" as
		// "12/30".
		assertEquals("12/30", ((EditText) details.findViewById(R.id.edit_text_expiry)).getText().toString());
		AppFlow.type(details, R.id.edit_text_name, "Pat Test");
		AppFlow.type(details, R.id.edit_text_number, "4111111111111111");
		AppFlow.click(details, R.id.button_submit);
		CreditCardBillingAddressActivity billing = AppFlow.next(CreditCardBillingAddressActivity.class);
		focusType(billing, R.id.edit_text_state, "Illi");
		choose(billing, R.id.list_view_states, "Illinois");
		focusType(billing, R.id.edit_text_city, "Evan");
		choose(billing, R.id.list_view_city, "Evanston");
		AppFlow.type(billing, R.id.edit_text_display_address, "1000 Central St");
		AppFlow.type(billing, R.id.edit_text_display_zip, "60201");
		AppFlow.click(billing, R.id.button_submit);
		AppFlow.next(CCOFPhoneNumberVerification.class);
		// No expiry was picked, so the new card keeps the "12/30" shown on the form and is stored
		// as "1230".
		assertEquals("1230", AppFlow.server().data().first("card", "customerId", c.get("customerId"), "cardNumber", "4111111111111111").get("expiry"));
	}

	@Test
	public void thePinScreenListensOnceAndStopsListeningWhenClosed() {
		Rec c = newCustomer();
		card(c, "4012888888881881", "0", "FALSE");
		CustomerProfileActivity profile = openProfile(c, 3);
		row(profile, 3, "XXXXXXXXXXXX1881").findViewById(R.id.text_view_activate_now).performClick();
		CCOFPhoneNumberVerification verify = AppFlow.next(CCOFPhoneNumberVerification.class);
		// Pausing and resuming the PIN screen must leave exactly one receiver for the countdown
		// broadcast, and destroying the screen must leave none.
		android.app.Instrumentation screen = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		screen.callActivityOnPause(verify); // the user reads the SMS and comes back
		screen.callActivityOnResume(verify);
		android.content.Intent tick = new android.content.Intent("count_down_timer");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).size());
		verify.finish();
		screen.callActivityOnDestroy(verify);
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).size());
	}
}
