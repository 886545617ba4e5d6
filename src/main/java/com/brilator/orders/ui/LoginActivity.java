/*
 * Signs the customer in, either from the form, from the saved credentials at start-up or after a
 * fingerprint match. On a good reply it copies the customer record into AppManager's static fields
 * and saves the credentials. It then runs a strict chain of server calls, each started from the
 * previous one's callback: states, IL towns, WI towns, airlines, recent places, common places,
 * then the main screen. Every step moves on even when its own reply fails, so a failed load leaves
 * that AppManager value as it was, or empty for common places. The two "forgot" dialogs validate
 * their field before sending, and the username one mails each found account in turn.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerCommonPlaceDataBean;
import com.brilator.orders.databeans.CustomerRecentsDataBean;
import com.brilator.orders.databeans.State;
import com.brilator.orders.databeans.Town;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher. Signs the customer in, keeps the credentials in the preferences that the other
 * screens read, loads the reference data of the ordering screens and opens MainActivity. It stays
 * at the bottom of the task, so UIHelper.logout (CLEAR_TOP) comes back to it.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Joined with the method name to form each log tag, for example "LoginActivity : login".
	 */
	private String TAG = "LoginActivity : ";
	EditText editTextUserName = null;
	EditText editTextPassword = null;
	Button buttonLogin = null;
	Button buttonFingerprint = null;
	/**
	 * One progress dialog shared by the login chain and both forgot flows. Each showProgressDialog
	 * call is handed the current value and its result replaces it. In the login chain it is hidden
	 * only by showMainScreen or by an error path.
	 */
	ProgressDialog pDialog = null;
	/**
	 * Non-null only while a fingerprint scan is pending. Both callbacks reset it, so onPause
	 * cancels only a scan that is still running.
	 */
	CancellationSignal cancellationSignal = null;

	/**
	 * The whole setup is wrapped in one try. An exception therefore leaves the screen partly wired
	 * and is only logged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Every MessageManager URL is read from the resources, and nothing else sets them.
			MessageManager.setResources(getResources());
			setContentView(R.layout.activity_login);

			editTextUserName = (EditText) findViewById(R.id.edit_text_user_name);
			editTextPassword = (EditText) findViewById(R.id.edit_text_password);
			buttonLogin = (Button) findViewById(R.id.button_login);
			buttonFingerprint = (Button) findViewById(R.id.button_fingerprint);
			TextView textViewSignUp = (TextView) findViewById(R.id.text_view_sign_up);
			TextView textViewForgotPassword = (TextView) findViewById(R.id.text_view_forgot_password);
			TextView textViewForgotUsername = (TextView) findViewById(R.id.text_view_forgot_username);

			buttonLogin.setOnClickListener(this);
			buttonFingerprint.setOnClickListener(this);
			textViewSignUp.setOnClickListener(this);
			textViewForgotPassword.setOnClickListener(this);
			textViewForgotUsername.setOnClickListener(this);

			// The saved credentials: ChangePasswordActivity and ResetUsernameActivity keep them
			// current, and the profile's logout clears them unless fingerprint login is on.
			String userName = UIHelper.getPreferencesValue(this, "username");
			// Only the user name goes into the form. The saved password is kept for the automatic
			// login below and never shown.
			String password = UIHelper.getPreferencesValue(this, "password");
			editTextUserName.setText(userName);

			// Fingerprint login reuses the credentials of "americantaxi", which the profile's logout keeps
			// only while the fingerprint switch of the profile is on.
			if (isFingerprintLoginAvailable()) {
				buttonFingerprint.setVisibility(View.VISIBLE);
			} else {
				buttonFingerprint.setVisibility(View.GONE);
			}

			// Signs in by itself until the user logs out (MainActivity and the profile set
			// tryAutoLogin to false).
			if (AppManager.tryAutoLogin && !"".equals(userName) && !"".equals(password)) {
				login(userName, password);
			}
		} catch (Exception e) {
			Log.e(TAG + "onCreate", e.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.button_login:
				// The user name is trimmed, but the password is sent exactly as typed, so leading
				// or trailing spaces count as part of it.
				String userName = editTextUserName.getText().toString().trim();
				String password = editTextPassword.getText().toString();
				// Both empty fields get an error, but at most one call per click passes true: the
				// user name field when it is empty, otherwise the password field.
				if (userName.isEmpty() || password.isEmpty()) {
					if (userName.isEmpty())
						UIHelper.setErrorMessage(editTextUserName, "Username field is required", true);
					if (password.isEmpty())
						UIHelper.setErrorMessage(editTextPassword, "Password field is required", !userName.isEmpty());
				} else {
					login(userName, password);
				}
				break;
			case R.id.button_fingerprint:
				fingerprintLogin();
				break;
			case R.id.text_view_sign_up:
				UIHelper.startActivityBringToFront(this, CheckCustomerActivity.class);
				break;
			case R.id.text_view_forgot_password:
				showForgotPasswordDialog();
				break;
			case R.id.text_view_forgot_username:
				showForgotUsernameDialog();
				break;
			}
		} catch (Exception e) {
			Log.e(TAG + "onClick", e.toString());
		}
	}

	/**
	 * All four checks must pass, and && stops at the first false one, so the hardware check runs
	 * last. Any exception counts as unavailable.
	 */
	private boolean isFingerprintLoginAvailable() {
		try {
			return UIHelper.getBooleanPreferencesValue(this, "fingerprint")
					&& !"".equals(UIHelper.getPreferencesValue(this, "username"))
					&& !"".equals(UIHelper.getPreferencesValue(this, "password"))
					&& UIHelper.checkBiometricHardwareAvailable(this);
		} catch (Exception e) {
			Log.e(TAG + "isFingerprintLoginAvailable", e.toString());
		}
		return false;
	}

	@SuppressWarnings("MissingPermission")
	private void fingerprintLogin() {
		try {
			// Returns after the alert when nothing is enrolled. In that case no signal is created
			// and no scan is started.
			FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			if (!fingerprintManager.hasEnrolledFingerprints()) {
				UIHelper.showAlert(this, "Error", "No fingerprint is enrolled on this device");
				return;
			}
			cancellationSignal = new CancellationSignal();
			// A single authentication with no crypto object and no flags. A finger that is read
			// but not matched goes to onAuthenticationFailed, which is not overridden here, so the
			// scan stays open for another try.
			fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
				@Override
				public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
					// Cleared before logging in, so a later onPause does not cancel a scan that
					// has already finished.
					cancellationSignal = null;
					// The credentials are read from the preferences at the moment of success, not
					// when the scan began.
					login(UIHelper.getPreferencesValue(LoginActivity.this, "username"),
							UIHelper.getPreferencesValue(LoginActivity.this, "password"));
				}

				@Override
				public void onAuthenticationError(int errorCode, CharSequence errString) {
					cancellationSignal = null;
					UIHelper.showAlert(LoginActivity.this, "Error", String.valueOf(errString));
				}
			}, null);
			Toast.makeText(this, "Touch the fingerprint sensor", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e(TAG + "fingerprintLogin", e.toString());
		}
	}

	/**
	 * Sends the credentials with the fleet id. The reply's callback drives the whole load chain,
	 * and the wait dialog stays up through every step.
	 */
	private void login(final String userName, final String password) {
		try {
			pDialog = UIHelper.showProgressDialog(pDialog, false, this, "Please wait ...");
			MessageManager.login(userName, password, AppManager.FLEET_ID, new Callback() {
				@Override
				public void onMessage(String data) {
					try {
						// 0 CID|1 First Name|2 Last Name|3 Street1|4 Street2|5 City|6 State|7 Zip|
						// 8 Phone|9 Email|10 User Name|11 Division|12 Food and grocery (Y/N)|...|
						// 23 Disclaimer status|...|27 flags (first char "1" = card on file)
						String[] strData = data == null ? new String[0] : data.split("\\|", 28);
						// setCustomerInfo and the e-mail read index 11 and index 9 without guards,
						// so a reply with 11 or fewer fields is shown as an error. A null reply is
						// passed to the alert as is.
						if (data == null || data.startsWith("ERROR") || strData.length < 12) {
							UIHelper.hideProgress(pDialog);
							UIHelper.showAlert(LoginActivity.this, "Error", data);
							return;
						}
						// Must run before loadStates, because loadRecentPlaces and
						// loadCommonPlaces later read the customer id and phone from
						// AppManager.customerInfo.
						setCustomerInfo(strData);
						saveLoginInfo(userName, password, strData[9].trim());
						loadStates();
					} catch (Exception e) {
						UIHelper.hideProgress(pDialog);
						Log.e(TAG + "login.onMessage", e.toString());
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG + "login", e.toString());
		}
	}

	/**
	 * AppManager.resetUser runs before any field is set. Indices 0 to 11 are read without checks,
	 * while the later fields are guarded by length. For example, a 20-field reply sets the food
	 * flag from index 12, leaves the disclaimer status untouched and records no card on file.
	 * Index 7 (zip) and index 9 (e-mail) are not stored here.
	 */
	private void setCustomerInfo(String[] strData) {
		AppManager.resetUser();
		AppManager.customerInfo.setCustomerId(strData[0].trim());
		AppManager.customerInfo.setFirstName(strData[1].trim());
		AppManager.customerInfo.setLastName(strData[2].trim());
		AppManager.customerInfo.setStreet1(strData[3].trim());
		AppManager.customerInfo.setStreet2(strData[4].trim());
		AppManager.customerInfo.setCity(strData[5].trim());
		AppManager.customerInfo.setState(strData[6].trim());
		AppManager.customerInfo.setPhone(strData[8].trim());
		AppManager.customerInfo.setUserName(strData[10].trim());
		AppManager.customerInfo.setCustomerDivisionId(strData[11].trim());
		// True only for "Y" or "y" after trimming; any other text or a missing field gives false.
		AppManager.isFoodAndGroceryDeliveryAvailable = strData.length > 12 && "Y".equalsIgnoreCase(strData[12].trim());
		if (strData.length > 23)
			AppManager.customerInfo.setDisclaimerStatus(strData[23].trim());
		// Only the first character counts. For example, "10" means a card is on file, while "01"
		// and "" do not.
		AppManager.customerInfo.setHaveCCOFRegistered(strData.length > 27 && strData[27].trim().startsWith("1"));
	}

	/**
	 * "americantaxi" username/password are read by the profile screens, the automatic login and
	 * the fingerprint login; "loginInfo" keeps the password (UIHelper.logout may remove it) and
	 * the e-mail that OrderSummaryActivity sends.
	 */
	private void saveLoginInfo(String userName, String password, String email) {
		UIHelper.setPreferencesValue(this, "username", userName);
		UIHelper.setPreferencesValue(this, "password", password);
		SharedPreferences prefs = getSharedPreferences("loginInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("password", password);
		editor.putString("email", email);
		// commit writes synchronously, so the credentials are stored before the load chain starts.
		editor.commit();
	}

	/** IL:Illinois|WI:Wisconsin */
	private void loadStates() {
		// Entries without a colon are skipped, and split(":", 2) keeps any further colon inside
		// the name. On a failed or empty reply, allStates keeps its previous list.
		MessageManager.getStates(new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					if (data != null && !data.startsWith("ERROR") && !MessageManager.CON_ERROR.equals(data) && !"".equals(data)) {
						List<State> states = new ArrayList<State>();
						for (String item : data.split("\\|")) {
							String[] parts = item.split(":", 2);
							if (parts.length < 2)
								continue;
							State state = new State();
							state.setStateCode(parts[0].trim());
							state.setStateName(parts[1].trim());
							states.add(state);
						}
						AppManager.allStates = states;
					} else {
						Log.e(TAG + "loadStates", String.valueOf(data));
					}
				} catch (Exception e) {
					Log.e(TAG + "loadStates", e.toString());
				}
				// Outside the try, so the chain continues even after a failed reply or a parse
				// exception.
				loadTowns("IL");
			}
		});
	}

	/** townId:townName|townId:townName... IL fills townsState1, WI townsState2. */
	private void loadTowns(final String stateCode) {
		// Runs twice in a row: IL first, and its callback starts WI. Any code other than "IL" is
		// stored in townsState2.
		MessageManager.getTowns(stateCode, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					if (data != null && !data.startsWith("ERROR") && !MessageManager.CON_ERROR.equals(data) && !"".equals(data)) {
						List<Town> towns = new ArrayList<Town>();
						for (String item : data.split("\\|")) {
							String[] parts = item.split(":", 2);
							if (parts.length < 2)
								continue;
							Town town = new Town();
							town.setTownId(parts[0].trim());
							town.setTownName(parts[1].trim());
							towns.add(town);
						}
						if ("IL".equals(stateCode))
							AppManager.townsState1 = towns;
						else
							AppManager.townsState2 = towns;
					} else {
						Log.e(TAG + "loadTowns", stateCode + " " + data);
					}
				} catch (Exception e) {
					Log.e(TAG + "loadTowns", e.toString());
				}
				// The WI pass is what moves the chain on to the airlines.
				if ("IL".equals(stateCode))
					loadTowns("WI");
				else
					loadAirlines();
			}
		});
	}

	/** Terminal 1|United Airlines|Lufthansa&&Terminal 3|American Airlines */
	private void loadAirlines() {
		MessageManager.airportTerminalAirlines("", new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					if (data != null && !data.startsWith("ERROR") && !MessageManager.CON_ERROR.equals(data) && !"".equals(data)) {
						// For example, the reply "Terminal 1|United Airlines|Lufthansa&&Terminal
						// 3|American Airlines" gives {Terminal 1: [United Airlines, Lufthansa],
						// Terminal 3: [American Airlines]} and airlines [United Airlines,
						// Lufthansa, American Airlines]. An airline at several terminals is listed
						// once, in first-seen order.
						Map<String, List<String>> terminalAirlines = new HashMap<String, List<String>>();
						List<String> airlines = new ArrayList<String>();
						for (String record : data.split("&&")) {
							String[] parts = record.split("\\|");
							// A record holding only a terminal name is skipped. A terminal name
							// that repeats replaces its earlier list in the map.
							if (parts.length < 2)
								continue;
							List<String> terminal = new ArrayList<String>();
							for (int i = 1; i < parts.length; i++) {
								String airline = parts[i].trim();
								if ("".equals(airline))
									continue;
								terminal.add(airline);
								if (!airlines.contains(airline))
									airlines.add(airline);
							}
							terminalAirlines.put(parts[0].trim(), terminal);
						}
						// Both values are assigned only after the whole reply is parsed, and they
						// are replaced together.
						AppManager.terminalAirlines = terminalAirlines;
						AppManager.airlines = airlines;
					} else {
						Log.e(TAG + "loadAirlines", String.valueOf(data));
					}
				} catch (Exception e) {
					Log.e(TAG + "loadAirlines", e.toString());
				}
				loadRecentPlaces();
			}
		});
	}

	/** recentId|publicPlaceId|placeName|street1|cityName|state&&...; empty = none */
	private void loadRecentPlaces() {
		// Uses the customer id and phone that setCustomerInfo stored earlier in this chain.
		MessageManager.getCustomerRecentPlaces(AppManager.customerInfo.getCustomerId(), AppManager.customerInfo.getPhone(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					// Unlike the other loaders, an empty reply is accepted here and gives an empty
					// list, clearing any earlier recents.
					if (data != null && !data.startsWith("ERROR") && !MessageManager.CON_ERROR.equals(data)) {
						List<CustomerRecentsDataBean> recents = new ArrayList<CustomerRecentsDataBean>();
						if (!"".equals(data.trim())) {
							for (String record : data.split("&&")) {
								// Records with fewer than six fields are skipped. The limit keeps
								// any extra pipes inside the state field.
								String[] parts = record.split("\\|", 6);
								if (parts.length < 6)
									continue;
								CustomerRecentsDataBean recent = new CustomerRecentsDataBean();
								recent.setRecentId(parts[0].trim());
								recent.setPublicPlaceId(parts[1].trim());
								recent.setPlaceName(parts[2].trim());
								recent.setStreet1(parts[3].trim());
								recent.setCityName(parts[4].trim());
								recent.setState(parts[5].trim());
								recents.add(recent);
							}
						}
						AppManager.customerRecentsList = recents;
					} else {
						Log.e(TAG + "loadRecentPlaces", String.valueOf(data));
					}
				} catch (Exception e) {
					Log.e(TAG + "loadRecentPlaces", e.toString());
				}
				loadCommonPlaces();
			}
		});
	}

	/** The saved places that the pickup and drop-off screens offer, in the profile's format. */
	private void loadCommonPlaces() {
		MessageManager.getCustomerCommonPlaces(AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					// Cleared before the reply is checked, so a failed reply leaves no common
					// places rather than the previous user's.
					AppManager.customerCommonPlaces.clear();
					if (data != null && !data.startsWith("ERROR") && !MessageManager.CON_ERROR.equals(data) && !"".equals(data.trim())) {
						for (String record : data.split("\\|")) {
							// Indices 5 to 7 are ignored. For example, a 9-field record sets the
							// state, but publicPlaceId keeps its default because index 9 is
							// missing.
							String[] place = record.split(":", 10);
							if (place.length < 5)
								continue;
							CustomerCommonPlaceDataBean commonPlace = new CustomerCommonPlaceDataBean();
							commonPlace.setCommonPlaceId(place[0].trim());
							commonPlace.setPlaceName(place[1].trim());
							commonPlace.setCity(place[2].trim());
							commonPlace.setStreet1(place[3].trim());
							commonPlace.setPublicPlaceName(place[4].trim());
							if (place.length >= 9)
								commonPlace.setState(place[8].trim());
							if (place.length >= 10)
								commonPlace.setPublicPlaceId(place[9].trim());
							AppManager.customerCommonPlaces.add(commonPlace);
						}
					}
				} catch (Exception e) {
					Log.e(TAG + "loadCommonPlaces", e.toString());
				}
				// Reached whatever the reply was, so the main screen opens even when some
				// reference data failed to load.
				showMainScreen();
			}
		});
	}

	private void showMainScreen() {
		UIHelper.hideProgress(pDialog);
		// Clears the typed password so it is not visible when this screen is shown again.
		editTextPassword.setText("");
		UIHelper.startActivity(this, MainActivity.class);
	}

	private void showForgotPasswordDialog() {
		final EditText editTextEmail = new EditText(this);
		editTextEmail.setHint("Email");
		editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("Forgot Password")
				.setMessage("Enter the e-mail address of your account")
				.setView(editTextEmail)
				.setPositiveButton("Send", null)
				.setNegativeButton("Cancel", null)
				.create();
		// The dialog must be shown first, because getButton returns null before then.
		dialog.show();
		// The positive button is handled here, so a wrong field keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = editTextEmail.getText().toString().trim();
				if (email.isEmpty()) {
					UIHelper.setErrorMessage(editTextEmail, "Email field is required", true);
				} else if (!AppManager.isEmailValid(email)) {
					UIHelper.setErrorMessage(editTextEmail, getString(R.string.err_invalid_email), true);
				} else {
					dialog.dismiss();
					// Dismissed before sending; the reply is reported in a separate alert.
					sendForgotPassword(email);
				}
			}
		});
	}

	/** forgotPass answers "sent" or "ERROR - text". */
	private void sendForgotPassword(final String email) {
		try {
			pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Please wait ...");
			MessageManager.forgotPassword(email, AppManager.FLEET_ID, new Callback() {
				@Override
				public void onMessage(String data) {
					try {
						// Hidden before looking at the reply. Only "sent", matched
						// case-insensitively after trimming, counts as success; anything else,
						// null included, is shown as is.
						UIHelper.hideProgress(pDialog);
						if (data != null && data.trim().equalsIgnoreCase("sent")) {
							UIHelper.showAlert(LoginActivity.this, "Forgot Password", "Instructions to reset your password are sent to " + email);
						} else {
							UIHelper.showAlert(LoginActivity.this, "Error", data);
						}
					} catch (Exception e) {
						Log.e(TAG + "sendForgotPassword", e.toString());
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG + "sendForgotPassword", e.toString());
		}
	}

	private void showForgotUsernameDialog() {
		final EditText editTextContact = new EditText(this);
		editTextContact.setHint("Phone or Email");
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("Forgot Username")
				.setMessage("Enter the phone number or the e-mail address of your account")
				.setView(editTextContact)
				.setPositiveButton("Send", null)
				.setNegativeButton("Cancel", null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contact = editTextContact.getText().toString().trim();
				if (contact.isEmpty()) {
					UIHelper.setErrorMessage(editTextContact, "Phone or Email field is required", true);
				} else if (AppManager.isEmailValid(contact)) {
					dialog.dismiss();
					sendForgotUsername(contact);
				} else if (AppManager.validatePhoneNumber(contact)) {
					dialog.dismiss();
					sendForgotUsername(AppManager.normalizePhoneNumber(contact));
				} else {
					UIHelper.setErrorMessage(editTextContact, getString(R.string.err_invalid_contact), true);
				}
			}
		});
	}

	/**
	 * searchCustomersUsingContact answers "webUserId|userName" records joined by "&&" (the user
	 * name is an e-mail address), "NONE" or "ERROR - text". Each account gets its user name mailed.
	 */
	private void sendForgotUsername(final String contact) {
		try {
			pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Please wait ...");
			MessageManager.sendForgotUsernameRequest(contact, AppManager.FLEET_ID, new Callback() {
				@Override
				public void onMessage(String data) {
					try {
						// A null reply or a connection error stops the flow here with an alert.
						if (data == null || data.startsWith("ERROR") || MessageManager.CON_ERROR.equals(data)) {
							UIHelper.hideProgress(pDialog);
							UIHelper.showAlert(LoginActivity.this, "Error", data);
							return;
						}
						List<String[]> accounts = new ArrayList<String[]>();
						// A "NONE" reply splits into one single-field record, which is skipped.
						// accounts is then empty and the "No account" alert is shown. Records with
						// an empty id are skipped too.
						for (String record : data.split("&&")) {
							String[] strData = record.split("\\|");
							if (strData.length >= 2 && !"".equals(strData[0].trim()))
								accounts.add(strData);
						}
						if (accounts.isEmpty()) {
							UIHelper.hideProgress(pDialog);
							UIHelper.showAlert(LoginActivity.this, "Error", "No account was found for " + contact);
						} else {
							// Starts the mailing chain at the first account with no addresses
							// collected yet.
							sendLostUserNameEmail(accounts, 0, "");
						}
					} catch (Exception e) {
						UIHelper.hideProgress(pDialog);
						Log.e(TAG + "sendForgotUsername", e.toString());
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG + "sendForgotUsername", e.toString());
		}
	}

	/** sendLostUserNameEmail answers "sent" or "ERROR - text"; the accounts are mailed one after another. */
	private void sendLostUserNameEmail(final List<String[]> accounts, final int index, final String sentTo) {
		// Called only with index < accounts.size(). It stops at the first reply that is not
		// "sent", and mails already sent to earlier accounts stay sent.
		MessageManager.sendLostUserNameEmail(accounts.get(index)[0].trim(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String data) {
				try {
					if (data == null || !data.trim().equalsIgnoreCase("sent")) {
						UIHelper.hideProgress(pDialog);
						UIHelper.showAlert(LoginActivity.this, "Error", data);
						return;
					}
					String dottedEmail;
					try {
						// If the address cannot be formatted, a generic phrase is used so the
						// chain still goes on.
						dottedEmail = UIHelper.getDottedEmail(accounts.get(index)[1].trim());
					} catch (Exception e) {
						dottedEmail = "your e-mail address";
					}
					// Builds the list of addresses so far. With two accounts A and B, the first
					// call passes "A" on and the final alert reads "Your username is sent to A,
					// B".
					String sent = "".equals(sentTo) ? dottedEmail : sentTo + ", " + dottedEmail;
					if (index + 1 < accounts.size()) {
						sendLostUserNameEmail(accounts, index + 1, sent);
					} else {
						UIHelper.hideProgress(pDialog);
						UIHelper.showAlert(LoginActivity.this, "Forgot Username", "Your username is sent to " + sent);
					}
				} catch (Exception e) {
					UIHelper.hideProgress(pDialog);
					Log.e(TAG + "sendLostUserNameEmail", e.toString());
				}
			}
		});
	}
}
