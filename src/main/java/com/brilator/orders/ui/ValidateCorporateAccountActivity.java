/*
 * The Validate button runs validate. It checks the typed fields, shows a progress dialog, sends
 * the account number with a voucher type, and handles the reply in a Callback. isETicket reads the
 * shared AppManager.order on every call: onResume uses it for the labels and validate uses it for
 * the rules.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;

/**
 * Account check for the e-ticket voucher (paymentOption PAYMENT_OPTION_E_TICKET) and corporate
 * pay (paymentOptionSelected CORPORATE_PAY) choices of HowToPayActivity. The backend answers
 * "SUCCESS|corpAcctId|approvedCustId" or "ERROR - text"; on success the order carries the
 * corporate account id, account number, code and approved customer id that
 * OrderSummaryActivity sends, and the summary opens.
 */
public class ValidateCorporateAccountActivity extends AppCompatActivity implements View.OnClickListener {

	private static String TAG = "ValidateCorporateAccountActivity";
	public static final String VOUCHER_TYPE_E_TICKET = "ETICKET";
	public static final String VOUCHER_TYPE_CORPORATE = "CORPORATE";

	EditText editTextAccountNumber = null;
	EditText editTextCodeNumber = null;
	TextView textViewTitle = null;
	ProgressDialog pDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_corporate_account);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		textViewTitle = (TextView) findViewById(R.id.text_view_title);
		editTextAccountNumber = (EditText) findViewById(R.id.edit_text_account_number);
		editTextCodeNumber = (EditText) findViewById(R.id.edit_text_code_number);

		((Button) findViewById(R.id.button_validate)).setOnClickListener(this);
		((Button) findViewById(R.id.button_back)).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The labels are set in onResume, so they follow the order's payment choice each time the
		// screen returns to the front.
		if (isETicket()) {
			textViewTitle.setText("E-Ticket Voucher");
			editTextCodeNumber.setHint("Voucher number");
		} else {
			textViewTitle.setText("Corporate Pay");
			editTextCodeNumber.setHint("Code number (optional)");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_nav_home) {
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True only when the selected option is not CORPORATE_PAY (compared ignoring case) and the
	 * payment option equals PAYMENT_OPTION_E_TICKET. A CORPORATE_PAY selection therefore gives
	 * corporate mode even when the e-ticket option is set.
	 */
	private boolean isETicket() {
		return !"CORPORATE_PAY".equalsIgnoreCase(AppManager.order.getPaymentOptionSelected())
				&& AppManager.PAYMENT_OPTION_E_TICKET.equals(AppManager.order.getPaymentOption());
	}

	private void validate() {
		final String accountNumber = editTextAccountNumber.getText().toString().trim();
		final String codeNumber = editTextCodeNumber.getText().toString().trim();
		// Captured once, so the reply handler uses the mode in force at the click even if the
		// order changes before the reply.
		final boolean eTicket = isETicket();

		// Old errors are cleared first, so only the current problem is marked. The account number
		// is always required; the code is required only in e-ticket mode.
		UIHelper.setErrorMessage(editTextAccountNumber, null, false);
		UIHelper.setErrorMessage(editTextCodeNumber, null, false);
		if ("".equals(accountNumber)) {
			UIHelper.setErrorMessage(editTextAccountNumber, "Please enter the account number", true);
			return;
		}
		if (eTicket && "".equals(codeNumber)) {
			UIHelper.setErrorMessage(editTextCodeNumber, "Please enter the voucher number", true);
			return;
		}

		// Kept in pDialog so the callback can hide it.
		pDialog = UIHelper.showProgressDialog(pDialog, false, this, "Validating Account...");
		String voucherType = eTicket ? VOUCHER_TYPE_E_TICKET : VOUCHER_TYPE_CORPORATE;
		MessageManager.validateCorporateAccount(accountNumber, voucherType, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				UIHelper.hideProgress(pDialog);
				try {
					// A null reply counts as empty and ends in the generic failure alert.
					String result = message == null ? "" : message.trim();
					if (result.startsWith("SUCCESS")) {
						String[] parts = result.split("\\|");
						// For the reply SUCCESS|77|5 the split gives three parts, so 77 becomes
						// the account id and 5 the approved customer id. A SUCCESS reply with
						// fewer parts falls through to the generic alert.
						if (parts.length >= 3) {
							AppManager.order.setCorporateAccountId(parts[1].trim());
							AppManager.order.setApprovedCustId(parts[2].trim());
							AppManager.order.setCorporateAccountNumber(accountNumber);
							// The typed code is stored in both modes; in e-ticket mode it is also
							// the voucher number.
							AppManager.order.setCorporateCode(codeNumber);
							if (eTicket) {
								AppManager.order.setVoucherNumber(codeNumber);
							}
							UIHelper.startActivityBringToFront(ValidateCorporateAccountActivity.this, OrderSummaryActivity.class);
							return;
						}
					}
					if (result.equals(MessageManager.CON_ERROR)) {
						UIHelper.showAlert(ValidateCorporateAccountActivity.this, "Error", MessageManager.CON_ERROR);
					} else if (result.startsWith("ERROR")) {
						// "ERROR - Invalid account" and "ERROR-Invalid account" both show "Invalid account".
						String text = result.replaceFirst("^ERROR\\s*-\\s*", "");
						UIHelper.showAlert(ValidateCorporateAccountActivity.this, "Error", text);
					} else {
						UIHelper.showAlert(ValidateCorporateAccountActivity.this, "Error", "Failed to validate the account.");
					}
					// Every reply that did not open the summary is logged with its text, including
					// a connection error.
					Log.w(TAG, "Account not validated, reply [" + result + "]");
				} catch (Exception e) {
					// Any exception while handling the reply is only logged, after the dialog has
					// already been hidden.
					Log.e(TAG + "validate", e.toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_validate:
				validate();
				break;
			case R.id.button_back:
				super.onBackPressed();
				break;
		}
	}
}
