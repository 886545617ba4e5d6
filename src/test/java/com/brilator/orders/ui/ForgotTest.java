/*
 * Tests the launcher's dialogs for a forgotten password and a forgotten user name. openDialog
 * opens the launcher and taps a link; send types into the dialog's single field and presses Send;
 * mails counts the e-mails the StubServer has recorded. The server is started once and keeps its
 * records between tests, so the mail checks compare counts before and after instead of expecting
 * exactly one mail.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.DataStore;

/** Job 3: a forgotten password or user name, asked for on the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ForgotTest {

	/** Opens the launcher and taps the link; returns the dialog that asks for the e-mail or contact. */
	static AlertDialog openDialog(int link) {
		// Makes sure the server is up before the launcher is opened.
		AppFlow.server();
		LoginActivity login = (LoginActivity) AppFlow.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		AppFlow.click(login, link);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into the dialog, taps Send and returns the message of the alert that answers (null if the dialog stays). */
	static String send(AlertDialog dialog, String text) {
		// The dialog's custom view is the input field itself.
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A dialog that stays open means the input was refused on the spot; null tells the caller
		// that no answer came.
		if (dialog.isShowing())
			return null;
		return SignUpTest.alertMessage();
	}

	static int mails(String to, String text) {
		DataStore data = AppFlow.server().data();
		// Counts the e-mails to the address whose text contains the given words.
		return (int) data.find("email", "to", to).stream().filter(m -> m.get("text").contains(text)).count();
	}

	@Test
	public void forgottenPasswordSendsTheResetLink() {
		int before = mails("jane@example.com", "reset your password");
		String message = send(openDialog(R.id.text_view_forgot_password), "jane@example.com");
		assertEquals("Instructions to reset your password are sent to jane@example.com", message);
		assertEquals(before + 1, mails("jane@example.com", "reset your password"));
	}

	@Test
	public void forgottenUserNameIsMailedAndShownMasked() {
		int before = mails("jane@example.com", "Your user name is jane@example.com");
		String message = send(openDialog(R.id.text_view_forgot_username), "312 555 0100");
		assertEquals("Your username is sent to jan***@example.com", message);
		assertEquals(before + 1, mails("jane@example.com", "Your user name is jane@example.com"));
	}

	@Test
	public void forgotPasswordRefusesAnInvalidAndAnUnknownEmail() {
		AlertDialog dialog = openDialog(R.id.text_view_forgot_password);
		// "jane@" is refused inside the dialog with a field error, while a well-formed unknown
		// address reaches the server and gets a no-account answer.
		assertEquals(null, send(dialog, "jane@"));
		assertNotNull(((EditText) shadowOf(dialog).getView()).getError());
		assertTrue(send(dialog, "nobody@example.com").contains("No account found for nobody@example.com"));
	}

	@Test
	public void forgotUserNameRefusesAnInvalidContactAndFindsNoAccountForAnUnknownOne() {
		AlertDialog dialog = openDialog(R.id.text_view_forgot_username);
		// An empty entry and words that are not a contact both keep the dialog open.
		assertEquals(null, send(dialog, ""));
		assertNotNull(((EditText) shadowOf(dialog).getView()).getError());
		assertEquals(null, send(dialog, "call me"));
		// the walk-in customer 1003 is on file but has no web login
		assertEquals("No account was found for 6305550122", send(dialog, "630 555 0122"));
	}

	@Test
	public void aShortUserNameIsShownMaskedToo() {
		DataStore data = AppFlow.server().data();
		String id = data.nextId("customer", "customerId", 1001);
		data.add("customer", "customerId", id, "userName", "jo@example.com", "password", "secret9", "firstName", "Jo", "lastName", "Short");
		data.add("contact", "contactId", data.nextId("contact", "contactId", 3001), "customerId", id, "contactTypeId", "3", "data", "3125550188");
		assertEquals("Your username is sent to jo***@example.com", send(openDialog(R.id.text_view_forgot_username), "312 555 0188"));
	}
}
