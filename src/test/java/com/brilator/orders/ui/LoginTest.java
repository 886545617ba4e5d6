/*
 * Drives the login screen and the two ways out of the home screen, checking the state kept in
 * AppManager's static fields and in the private preferences file named americantaxi. A good login
 * fills the customer record and both town lists and saves the password. Back from home empties the
 * customer id without signing in again, while logout from the profile menu removes the saved
 * password. Bad input keeps the user on the login screen, and the progress dialog helper returns
 * null for a finished screen.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginLandsOnHomeWithTheCustomerLoaded() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		assertNotNull(home);
		assertEquals("1", AppManager.customerInfo.getCustomerDivisionId());
		assertTrue(AppManager.customerInfo.getCustomerId().length() > 0);
		assertTrue(AppManager.townsState1.size() > 0);
		assertTrue(AppManager.townsState2.size() > 0);
		assertEquals("secret1", RuntimeEnvironment.getApplication().getSharedPreferences("americantaxi", Context.MODE_PRIVATE).getString("password", null));
	}

	@Test
	public void backOnHomeLogsOutToLoginWithoutSigningInAgain() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		home.onBackPressed();
		AppFlow.next(LoginActivity.class);
		assertEquals("", AppManager.customerInfo.getCustomerId());
		// The always-true condition adds no check of its own; it only passes through
		// AppFlow.waitUntil before the test asserts that back-press started no further activity.
		AppFlow.waitUntil(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void profileLogoutLandsOnLoginWithTheSavedPasswordGone() {
		MainActivity home = AppFlow.login("jane@example.com", "secret1");
		AppFlow.click(home, R.id.button_manage_profile);
		CustomerProfileActivity profile = AppFlow.next(CustomerProfileActivity.class);
		shadowOf(profile).clickMenuItem(R.id.item_logout);
		AppFlow.next(LoginActivity.class);
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("americantaxi", Context.MODE_PRIVATE).getString("password", null));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		AppFlow.server();
		// The package's launcher intent is used, so the test starts from the screen the app opens
		// first, which the cast requires to be LoginActivity.
		LoginActivity login = (LoginActivity) AppFlow.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// With both fields empty, pressing login leaves an error on the user name field.
		AppFlow.click(login, R.id.button_login);
		assertNotNull(((EditText) login.findViewById(R.id.edit_text_user_name)).getError());

		AppFlow.type(login, R.id.edit_text_user_name, "jane@example.com");
		AppFlow.type(login, R.id.edit_text_password, "wrong");
		AppFlow.click(login, R.id.button_login);
		assertTrue(AppFlow.alertMessage(null).contains("Invalid user name or password"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noProgressDialogOnAClosingScreen() {
		AppFlow.server();
		LoginActivity login = (LoginActivity) AppFlow.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// Finishing first puts the activity in its closing state, for which showProgressDialog is
		// expected to return null instead of a dialog.
		login.finish();
		assertNull(UIHelper.showProgressDialog(null, true, login, "Please wait ..."));
	}
}
