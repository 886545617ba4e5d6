/*
 * Covers account changes started from the profile screen: password, user name, deletion and the
 * fingerprint switch. Each test makes a fresh customer with ProfileContactsTest.newCustomer and
 * opens its profile. After the flow it checks the server's customer record and the app's shared
 * preferences. prefs() reads the preferences file that holds the saved sign-in. alert() delegates
 * to AppFlow.alertAfter with null.
 */
package com.brilator.orders.ui;

import static com.brilator.orders.ui.ProfileContactsTest.newCustomer;
import static com.brilator.orders.ui.ProfileContactsTest.openProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.brilator.orders.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.DataStore.Rec;

/** Jobs 30-33: change password, change user name, delete the profile, fingerprint login switch. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAccountTest {

	static SharedPreferences prefs() {
		// Tests read the password, username and fingerprint entries from this private preferences
		// file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("americantaxi", Context.MODE_PRIVATE);
	}

	static AlertDialog alert() {
		return AppFlow.alertAfter(null);
	}

	@Test
	public void changePasswordAfterAMismatchAndAWrongOldPassword() {
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 0);
		AppFlow.click(profile, R.id.btn_reset_password);
		ChangePasswordActivity change = AppFlow.next(ChangePasswordActivity.class);
		assertEquals(c.get("userName"), ((EditText) change.findViewById(R.id.edit_text_user_name)).getText().toString());
		AppFlow.type(change, R.id.edit_text_old_password, c.get("password"));
		AppFlow.type(change, R.id.edit_text_new_password, "newpass9");
		AppFlow.type(change, R.id.edit_text_new_confirm_password, "newpass8");
		AppFlow.click(change, R.id.button_send);
		// New and confirm passwords differ, newpass9 against newpass8, so the error is set on the
		// new password field.
		assertEquals("Password does not match", String.valueOf(((EditText) change.findViewById(R.id.edit_text_new_password)).getError()));

		AppFlow.type(change, R.id.edit_text_old_password, "wrong");
		AppFlow.type(change, R.id.edit_text_new_confirm_password, "newpass9");
		AppFlow.click(change, R.id.button_send);
		// Once the two new passwords match, the wrong old password reaches the server and is
		// refused there with an alert.
		assertTrue(shadowOf(alert()).getMessage().toString().startsWith("ERROR - Invalid user name or password"));
		// Dismissed so that dialog is closed before the next send opens another.
		alert().dismiss();

		// Only the old password changes now. Both new fields still hold newpass9 from the steps
		// above, so this send succeeds.
		AppFlow.type(change, R.id.edit_text_old_password, c.get("password"));
		AppFlow.click(change, R.id.button_send);
		assertEquals("Password changed successfully", shadowOf(alert()).getMessage().toString());
		assertEquals("newpass9", c.get("password"));
		// The new password is stored both on the server record and in the preferences used for the
		// next sign-in.
		assertEquals("newpass9", prefs().getString("password", null));
	}

	@Test
	public void changeUserNameRefusesANonEmailThenSendsTheLink() {
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 0);
		AppFlow.click(profile, R.id.btn_reset_username);
		ResetUsernameActivity reset = AppFlow.next(ResetUsernameActivity.class);
		AppFlow.type(reset, R.id.edit_text_new_username, "not-an-email");
		AppFlow.type(reset, R.id.edit_text_confirm_new_username, "not-an-email");
		AppFlow.click(reset, R.id.button_reset_username);
		// Both fields match, but a value that is not an email is refused on the new user name
		// field.
		assertEquals("New Username should be email", String.valueOf(((EditText) reset.findViewById(R.id.edit_text_new_username)).getError()));

		// Built from the customer id, so every fresh customer gets a user name no other test uses.
		String name = "new" + c.get("customerId") + "@example.com";
		AppFlow.type(reset, R.id.edit_text_new_username, name);
		AppFlow.type(reset, R.id.edit_text_confirm_new_username, name);
		AppFlow.click(reset, R.id.button_reset_username);
		AppFlow.waitUntil(() -> String.valueOf(shadowOf(alert()).getMessage()).contains("Verification link"));
		assertEquals(name, c.get("userName"));
		assertEquals(name, prefs().getString("username", null));
		// The change is saved on the server and in the preferences, and an email record addressed
		// to the new name is written.
		assertNotNull(AppFlow.server().data().first("email", "to", name));
	}

	@Test
	public void deleteMyProfileEndsOnLogin() {
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 0);
		AppFlow.click(profile, R.id.btn_delete_profile);
		// Deletion waits for the confirm dialog's positive button.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.next(LoginActivity.class);
		assertNull(AppFlow.server().data().first("customer", "customerId", c.get("customerId")));
		assertTrue(AppFlow.server().data().find("contact", "customerId", c.get("customerId")).isEmpty());
		// After deletion the in-memory customer id is emptied and the customer's contacts are
		// removed with the customer record.
		assertEquals("", AppManager.customerInfo.getCustomerId());
	}

	@Test
	public void deleteFailsForAUserNameTheServerDoesNotKnow() {
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 0);
		// The saved user name is replaced before deleting, so the delete request names a user the
		// server does not know.
		prefs().edit().putString("username", "someone@example.com").commit();
		AppFlow.click(profile, R.id.btn_delete_profile);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.waitUntil(() -> "Profile Deletion Failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The failed deletion leaves the customer record in place.
		assertNotNull(AppFlow.server().data().first("customer", "customerId", c.get("customerId")));
	}

	@Test
	public void fingerprintSwitchKeepsTheSignInForTheFingerprintButton() {
		((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 0);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.fingerprint_layout).getVisibility());
		((Switch) profile.findViewById(R.id.enable_fingerprint_switch)).setChecked(true);
		// Turning the switch on stores the fingerprint flag in the preferences at once.
		assertTrue(prefs().getBoolean("fingerprint", false));
		shadowOf(profile).clickMenuItem(R.id.item_logout);
		LoginActivity login = AppFlow.next(LoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.button_fingerprint).getVisibility());
		// After logout the fingerprint button shows on login, and the password stays saved for
		// signing in by fingerprint.
		assertEquals(c.get("password"), prefs().getString("password", null));
	}

	@Test
	public void withoutAFingerprintServiceTheProfileHidesTheSwitchAndItsButtonsWork() {
		// With no fingerprint service the section is hidden, and the password button must still
		// open its screen.
		org.robolectric.shadows.ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
		CustomerProfileActivity profile = openProfile(newCustomer(), 0);
		assertEquals(View.GONE, profile.findViewById(R.id.fingerprint_layout).getVisibility());
		AppFlow.click(profile, R.id.btn_reset_password);
		AppFlow.next(ChangePasswordActivity.class);
	}
}
