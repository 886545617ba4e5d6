/*
 * Drives sign-up from the launcher against the stub server. The user looks up a phone in
 * CheckCustomerActivity, and that leads to RegistrationActivity for either a new customer or a
 * customer already on file without a login. checkPhone and finishSignUp are the two halves of the
 * happy path. alertMessage waits for a real alert, because a progress dialog is also an
 * AlertDialog. The tests check the screens and the server's customer, contact and email records,
 * including which refusals come first.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilator.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.DataStore;
import stubserver.DataStore.Rec;

/** Job 2: sign up from the launcher (CheckCustomerActivity, then RegistrationActivity). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/** Opens the launcher, taps "Sign up" and looks the phone number up. */
	static CheckCustomerActivity checkPhone(String phone) {
		// The result is discarded, so whatever the call sets up is done before the launcher
		// activity starts.
		AppFlow.server();
		// The package's launch intent starts the same activity that tapping the app icon would.
		Activity login = AppFlow.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		AppFlow.click(login, R.id.text_view_sign_up);
		CheckCustomerActivity check = AppFlow.next(CheckCustomerActivity.class);
		AppFlow.type(check, R.id.edit_text_phone, phone);
		AppFlow.click(check, R.id.button_check);
		return check;
	}

	/** Waits for an alert (not a progress dialog) on the screen and returns its message. */
	static String alertMessage() {
		AppFlow.waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A ProgressDialog is an AlertDialog, so without this check a showing progress dialog
			// would be taken for the answer.
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Types the e-mail and password, accepts the terms, signs up and confirms; ends on the home screen. */
	static void finishSignUp(RegistrationActivity registration, String email) {
		AppFlow.type(registration, R.id.edit_text_email, email);
		AppFlow.type(registration, R.id.edit_text_password, "secret9");
		((CheckBox) registration.findViewById(R.id.check_box_accept_terms)).setChecked(true);
		AppFlow.click(registration, R.id.button_register);
		assertTrue(alertMessage().contains("A verification link is sent to " + email));
		// Confirming goes through LoginActivity to MainActivity, so the new login is signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.next(LoginActivity.class);
		AppFlow.next(MainActivity.class);
	}

	@Test
	public void newPhoneSignsUpANewCustomerAndLandsOnHome() {
		checkPhone("847 555 0177");
		RegistrationActivity registration = AppFlow.next(RegistrationActivity.class);
		assertEquals("Sign Up", registration.getSupportActionBar().getTitle());
		// The phone is carried over as typed, spaces included, but the customer record stores the
		// digits "8475550177".
		assertEquals("847 555 0177", ((EditText) registration.findViewById(R.id.edit_text_phone)).getText().toString());
		AppFlow.type(registration, R.id.edit_text_first_name, "Nina");
		AppFlow.type(registration, R.id.edit_text_last_name, "Rider");
		AppFlow.type(registration, R.id.edit_text_street1_address, "12 Elm St");
		AppFlow.type(registration, R.id.edit_text_city, "Evanston");
		finishSignUp(registration, "nina@example.com");

		Rec c = AppFlow.server().data().first("customer", "userName", "nina@example.com");
		// Joining the fields gives one assert for seven values. City "Evanston" is stored as
		// townId 1001, and disclaimer becomes "Y" once the terms are accepted.
		assertEquals("Rider|12 Elm St|1001|IL|8475550177|secret9|Y",
				String.join("|", c.get("lastName"), c.get("street1"), c.get("townId"), c.get("state"), c.get("phone"), c.get("password"), c.get("disclaimer")));
		assertEquals(c.get("customerId"), AppManager.customerInfo.getCustomerId());
		// Exactly one e-mail, the verification message, goes to the new address.
		assertEquals(1, AppFlow.server().data().find("email", "to", "nina@example.com").size());
	}

	@Test
	public void customerOnFileGetsAWebLoginForTheRecordOnFile() {
		DataStore data = AppFlow.server().data();
		String id = data.nextId("customer", "customerId", 1001);
		// This customer has no userName and disclaimer "N", and has a contact holding the phone,
		// so the look-up finds a record to attach a login to.
		data.add("customer", "customerId", id, "firstName", "Walt", "lastName", "Onfile", "street1", "9 Oak Ave", "townId", "1002",
				"state", "IL", "zip", "60120", "phone", "8475550188", "division", "1", "delivery", "N", "disclaimer", "N");
		data.add("contact", "contactId", data.nextId("contact", "contactId", 3001), "customerId", id, "contactTypeId", "3", "data", "8475550188");

		checkPhone("8475550188");
		RegistrationActivity registration = AppFlow.next(RegistrationActivity.class);
		assertEquals("Create Web Login", registration.getSupportActionBar().getTitle());
		EditText firstName = (EditText) registration.findViewById(R.id.edit_text_first_name);
		assertEquals("Walt", firstName.getText().toString());
		assertFalse(firstName.isEnabled());
		// The stored townId 1002 is shown as "Elgin", and the prefilled fields are disabled.
		assertEquals("Elgin", ((EditText) registration.findViewById(R.id.edit_text_city)).getText().toString());
		finishSignUp(registration, "walt@example.com");

		Rec c = data.first("customer", "customerId", id);
		assertEquals("walt@example.com|secret9|Y|9 Oak Ave|60120", String.join("|", c.get("userName"), c.get("password"), c.get("disclaimer"), c.get("street1"), c.get("zip")));
		assertEquals(id, AppManager.customerInfo.getCustomerId());
		// Still one customer with this phone: the record on file got the login, and no new record
		// was made.
		assertEquals(1, data.find("customer", "phone", "8475550188").size());
	}

	@Test
	public void phoneLookUpRefusesAnEmptyPhoneAndAPhoneThatHasALogin() {
		CheckCustomerActivity check = checkPhone("");
		assertNotNull(((EditText) check.findViewById(R.id.edit_text_phone)).getError());

		AppFlow.type(check, R.id.edit_text_phone, "3125550100"); // Jane's cell, she has a web login
		AppFlow.click(check, R.id.button_check);
		assertTrue(alertMessage().contains("An account already exists for this phone number"));
		// No screen was started after the refusal.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registrationRefusesMissingFieldsUnacceptedTermsAndATakenUserName() {
		checkPhone("847 555 0199");
		RegistrationActivity registration = AppFlow.next(RegistrationActivity.class);
		// The customer count is taken before registering, so the last asserts show that no refusal
		// added a record.
		int customers = AppFlow.server().data().all("customer").size();
		AppFlow.type(registration, R.id.edit_text_last_name, "Rider");
		AppFlow.type(registration, R.id.edit_text_street1_address, "1 Main St");
		AppFlow.type(registration, R.id.edit_text_city, "Elgin");
		AppFlow.type(registration, R.id.edit_text_email, "jane@example.com");
		AppFlow.type(registration, R.id.edit_text_password, "secret9");
		AppFlow.click(registration, R.id.button_register);
		// Checks come in this order: a missing first name gives a field error, then unaccepted
		// terms give an alert, and only then does the taken user name come back from the server.
		assertNotNull(((EditText) registration.findViewById(R.id.edit_text_first_name)).getError());

		AppFlow.type(registration, R.id.edit_text_first_name, "Ann");
		AppFlow.click(registration, R.id.button_register);
		assertTrue(alertMessage().contains("accept the terms"));

		// The terms alert is dismissed so that alertMessage waits for the next alert, not this
		// one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((CheckBox) registration.findViewById(R.id.check_box_accept_terms)).setChecked(true);
		AppFlow.click(registration, R.id.button_register);
		assertTrue(alertMessage().contains("User name already exists"));
		assertEquals(customers, AppFlow.server().data().all("customer").size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aLookUpErrorIsShownAndFreesTheScreen() {
		DataStore data = AppFlow.server().data(); // a phone on file whose customer record is gone
		data.add("contact", "contactId", data.nextId("contact", "contactId", 3001), "customerId", "1999", "contactTypeId", "3", "data", "8475550144");
		CheckCustomerActivity check = checkPhone("8475550144");
		// The whole message must match exactly, and the progress dialog must be closed, leaving
		// the screen usable.
		assertEquals("ERROR-Customer not found", alertMessage());
		assertFalse(check.pDialog.isShowing());
	}
}
