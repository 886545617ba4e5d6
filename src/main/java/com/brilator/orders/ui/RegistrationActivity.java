/*
 * Validates the sign-up form and then runs the server calls that create the account, one inside
 * the callback of the other. onResume sets the mode from AppManager.isRegistration and fills and
 * locks the fields for a customer on file. onClick checks the fields and the terms box and builds
 * a URL-encoded request. The chain is register, then updateDisclaimerStatus when the record does
 * not show the terms accepted, then sendAuthenticationEmail. The inherited progress dialog stays
 * up through the chain and is hidden at each failure or at the last reply, whose alert leads on to
 * login.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;

import java.net.URLEncoder;

/**
 * Sign-up, started by CheckCustomerActivity. AppManager.isRegistration true: a new customer;
 * false: a customer on file (customerInfo filled by the phone look-up) who needs a web login.
 * The fields and the layout are those of ProfileAcceptanceActivity. After the sign-up the terms
 * are accepted, the verification e-mail is sent and LoginActivity signs the new user in.
 */
public class RegistrationActivity extends ProfileAcceptanceActivity implements View.OnClickListener {

	private String TAG = "RegistrationActivity : ";
	CheckBox checkBoxAcceptTerms = null;
	/**
	 * Starts true and is reset from AppManager on every onResume, before any click can read it.
	 */
	boolean isNewCustomer = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// These EditText fields are not declared in this class, so they come from
			// ProfileAcceptanceActivity; the lookups need the content view that super.onCreate
			// sets.
			editTextFirstName = (EditText) findViewById(R.id.edit_text_first_name);
			editTextLastName = (EditText) findViewById(R.id.edit_text_last_name);
			editTextPhone = (EditText) findViewById(R.id.edit_text_phone);
			editTextStreet1 = (EditText) findViewById(R.id.edit_text_street1_address);
			editTextStreet2 = (EditText) findViewById(R.id.edit_text_street2_address);
			editTextCity = (EditText) findViewById(R.id.edit_text_city);
			editTextEmail = (EditText) findViewById(R.id.edit_text_email);
			editTextPassword = (EditText) findViewById(R.id.edit_text_password);
			checkBoxAcceptTerms = (CheckBox) findViewById(R.id.check_box_accept_terms);
			Button buttonRegister = (Button) findViewById(R.id.button_register);
			buttonRegister.setOnClickListener(this);
		} catch (Exception e) {
			Log.e(TAG + "onCreate", e.toString());
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// CheckCustomerActivity sets isRegistration right after starting this screen.
			isNewCustomer = AppManager.isRegistration;
			getSupportActionBar().setTitle(isNewCustomer ? "Sign Up" : "Create Web Login");
			// The phone field only shows the number that was looked up: onClick sends
			// customerInfo's phone, not this field's text.
			editTextPhone.setText(AppManager.customerInfo.getPhone());
			if (!isNewCustomer) {
				// The customer is on file: the name and address come from the phone look-up.
				editTextFirstName.setText(AppManager.customerInfo.getFirstName());
				editTextLastName.setText(AppManager.customerInfo.getLastName());
				editTextStreet1.setText(AppManager.customerInfo.getStreet1());
				editTextStreet2.setText(AppManager.customerInfo.getStreet2());
				editTextCity.setText(AppManager.customerInfo.getCity());
			}
			// A customer on file cannot edit the name or address, so the record values filled in
			// above go out unchanged.
			editTextFirstName.setEnabled(isNewCustomer);
			editTextLastName.setEnabled(isNewCustomer);
			editTextStreet1.setEnabled(isNewCustomer);
			editTextStreet2.setEnabled(isNewCustomer);
			editTextCity.setEnabled(isNewCustomer);
		} catch (Exception e) {
			Log.e(TAG + "onResume", e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		try {
			String firstName = editTextFirstName.getText().toString().trim();
			String lastName = editTextLastName.getText().toString().trim();
			String street1 = editTextStreet1.getText().toString().trim();
			String street2 = editTextStreet2.getText().toString().trim();
			String city = editTextCity.getText().toString().trim();
			String email = editTextEmail.getText().toString().trim();
			// The password is not trimmed, so leading or trailing spaces stay part of it.
			String password = editTextPassword.getText().toString();
			String phone = AppManager.customerInfo.getPhone();

			// valid is passed to setErrorMessage while it is still true only for the first failing
			// field, so the helper can tell the first error from later ones.
			boolean valid = true;
			// Name and address are required only of a new customer.
			if (isNewCustomer) {
				if (firstName.isEmpty()) {
					UIHelper.setErrorMessage(editTextFirstName, "First Name field is required", valid);
					valid = false;
				}
				if (lastName.isEmpty()) {
					UIHelper.setErrorMessage(editTextLastName, "Last Name field is required", valid);
					valid = false;
				}
				if (street1.isEmpty()) {
					UIHelper.setErrorMessage(editTextStreet1, "Street field is required", valid);
					valid = false;
				}
				if (city.isEmpty()) {
					UIHelper.setErrorMessage(editTextCity, "City field is required", valid);
					valid = false;
				}
			}
			// Email and password are required in both modes; an empty email gets the required
			// message rather than the invalid one.
			if (email.isEmpty()) {
				UIHelper.setErrorMessage(editTextEmail, "Email field is required", valid);
				valid = false;
			} else if (!AppManager.isEmailValid(email)) {
				UIHelper.setErrorMessage(editTextEmail, getString(R.string.err_invalid_email), valid);
				valid = false;
			}
			if (password.isEmpty()) {
				UIHelper.setErrorMessage(editTextPassword, "Password field is required", valid);
				valid = false;
			}
			// Every failing field is marked before this return, so the user sees all the errors at
			// once.
			if (!valid)
				return;
			// The terms box is checked only after all the fields pass.
			if (!checkBoxAcceptTerms.isChecked()) {
				UIHelper.showAlert(this, "Error", "Please accept the terms and conditions");
				return;
			}

			// The user name of the web login is the e-mail address. A customer on file is named by
			// customerId and keeps the name and address on record.
			StringBuilder reg = new StringBuilder();
			// Every pair begins with "&", so the request text starts with one. URLEncoder turns
			// spaces into "+", so a city of "St. Paul" is sent as "St.+Paul".
			if (!isNewCustomer)
				reg.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId(), "UTF-8"));
			reg.append("&firstName=" + URLEncoder.encode(firstName, "UTF-8"));
			reg.append("&lastName=" + URLEncoder.encode(lastName, "UTF-8"));
			reg.append("&street1=" + URLEncoder.encode(street1, "UTF-8"));
			reg.append("&street2=" + URLEncoder.encode(street2, "UTF-8"));
			reg.append("&city=" + URLEncoder.encode(city, "UTF-8"));
			reg.append("&phone=" + URLEncoder.encode(phone, "UTF-8"));
			reg.append("&email=" + URLEncoder.encode(email, "UTF-8"));
			reg.append("&password=" + URLEncoder.encode(password, "UTF-8"));
			reg.append("&fleetId=" + URLEncoder.encode(AppManager.FLEET_ID, "UTF-8"));
			register(reg.toString(), email, password);
		} catch (Exception e) {
			Log.e(TAG + "onClick", e.toString());
		}
	}

	/** signup answers the new customer's 28-field record or "ERROR - text". */
	private void register(String reg, final String email, final String password) {
		// pDialog is inherited, and it stays shown while the later calls in the chain run.
		pDialog = UIHelper.showProgressDialog(pDialog, false, this, "Please wait ...");
		MessageManager.registerUser(reg, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					// The split keeps at most 28 parts, and anything past the 27th pipe stays in
					// the last part. A reply counts as a record only with at least 7 parts and a
					// non-empty first part; otherwise the whole reply, such as "ERROR - text", is
					// shown unchanged with its prefix.
					String[] strData = data == null ? new String[0] : data.split("\\|", 28);
					if (data == null || data.startsWith("ERROR") || strData.length < 7 || "".equals(strData[0].trim())) {
						UIHelper.hideProgress(pDialog);
						UIHelper.showAlert(RegistrationActivity.this, "Error", data);
						return;
					}
					String customerId = strData[0].trim();
					// The id is stored on customerInfo whichever branch follows.
					AppManager.customerInfo.setCustomerId(customerId);
					// 23 disclaimer status: "Y" accepted
					if (strData.length > 23 && "Y".equalsIgnoreCase(strData[23].trim()))
						sendAuthenticationEmail(email, password);
					else
						updateDisclaimerStatus(customerId, email, password);
				} catch (Exception e) {
					// Hiding the progress here keeps a failed parse from leaving the progress
					// dialog up.
					UIHelper.hideProgress(pDialog);
					Log.e(TAG + "register", e.toString());
				}
			}
		});
	}

	/** updateDisclaimerStatus answers "UPDATED". */
	private void updateDisclaimerStatus(String customerId, final String email, final String password) {
		MessageManager.updateDisclaimerStatus(customerId, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					// Only an "UPDATED" reply, after trimming and in any letter case, goes on;
					// anything else stops the chain and shows the reply, even though signup has
					// already answered with a record.
					if (data != null && "UPDATED".equalsIgnoreCase(data.trim())) {
						// The local record is set to "Y" to match the terms just accepted.
						AppManager.customerInfo.setDisclaimerStatus("Y");
						sendAuthenticationEmail(email, password);
					} else {
						UIHelper.hideProgress(pDialog);
						UIHelper.showAlert(RegistrationActivity.this, "Error", data);
					}
				} catch (Exception e) {
					UIHelper.hideProgress(pDialog);
					Log.e(TAG + "updateDisclaimerStatus", e.toString());
				}
			}
		});
	}

	/** sendAuthenticationEmail answers "sent". The account is made either way. */
	private void sendAuthenticationEmail(final String email, final String password) {
		// Only the email is sent here; the password is carried along for login.
		MessageManager.sendAuthenticationEmail(email, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					// The progress is hidden on any reply, since the alert below follows in every
					// case.
					UIHelper.hideProgress(pDialog);
					String message = "Your account is created.";
					// Any reply other than "sent" is logged and the message leaves out the
					// verification sentence; the sign-up is still reported as done.
					if (data != null && "sent".equalsIgnoreCase(data.trim()))
						message += " A verification link is sent to " + email + ".";
					else
						Log.e(TAG + "sendAuthenticationEmail", String.valueOf(data));
					AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
					alertDialog.setTitle("Sign Up");
					alertDialog.setMessage(message);
					// The alert cannot be cancelled, so OK, which calls login, is the only way out
					// of it.
					alertDialog.setCancelable(false);
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									login(email, password);
								}
							});
					alertDialog.show();
				} catch (Exception e) {
					Log.e(TAG + "sendAuthenticationEmail", e.toString());
				}
			}
		});
	}

	/**
	 * Saves the new credentials where LoginActivity's automatic login reads them and goes back to
	 * LoginActivity (CLEAR_TOP also closes CheckCustomerActivity), which signs the user in.
	 */
	private void login(String userName, String password) {
		// The email is stored as the user name, matching a web login named by its email.
		UIHelper.setPreferencesValue(this, "username", userName);
		UIHelper.setPreferencesValue(this, "password", password);
		// tryAutoLogin is set before LoginActivity comes back, so that screen uses the stored
		// values.
		AppManager.tryAutoLogin = true;
		UIHelper.startActivityClearTop(this, LoginActivity.class);
		finish();
	}
}
