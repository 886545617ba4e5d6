/*
 * Fills a payment form from the invoice, drivers, cards and accounts held in AppManager, checks
 * the entered fare and tip, and sends one processCreditcardPayment request. The request is a
 * URL-encoded "&key=value" string. showInvoice runs on create and on every new intent, and it
 * resets the form and receipt. pay follows one of three paths chosen by AppManager's
 * payment-method flags, and the Google Pay path first waits for a nonce. sendPayment parses the
 * reply by payment type; on approval it swaps Pay for Done, and Done returns to MainActivity with
 * the activities above it cleared.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.AppOrderInvoice;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.DirectBillingAccount;
import com.brilator.orders.databeans.DirectBillingOutput;
import com.brilator.orders.databeans.GooglePaymentBeans.GPayResponse;
import com.brilator.orders.databeans.OrderPaymentBean;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pays a ride chosen on MakePaymentActivity: AppManager.invoice holds the fare, tip, extras and
 * cab number, orderPaymentBean the order, cabDrivers the cab's drivers as getCabDrivers sends
 * them ("driverId|driverNumber|driverName" each), creditCardList the cards on file, cabDivision the cab's division and
 * authorizePaymentKey the Google Pay gateway key. The payment goes to processCreditCard by card
 * on file, by Google Pay (the nonce from GooglePayToSquare) or by direct billing (an account of
 * AppManager.dbAccountsList), and the receipt of the reply is shown on the screen.
 */
public class OrderPaymentDetailActivity extends AppCompatActivity implements View.OnClickListener {

	private static String TAG = "OrderPaymentDetailActivity";
	/**
	 * These values are sent as paymentType, and sendPayment also uses them to choose how to parse
	 * the reply.
	 */
	public static final String PAYMENT_TYPE_CREDIT_CARD = "CREDIT_CARD";
	public static final String PAYMENT_TYPE_GOOGLE_PAY = "GOOGLE_PAY";
	public static final String PAYMENT_TYPE_DIRECT_BILLING = "DIRECT_BILLING";

	TextView textViewOrderInfo = null;
	EditText editTextFare = null;
	TextView textViewExtras = null;
	EditText editTextTip = null;
	TextView textViewTotal = null;
	Spinner spinnerDrivers = null;
	TextView textViewAccountLabel = null;
	Spinner spinnerAccounts = null;
	TextView textViewReceipt = null;
	Button buttonPay = null;
	Button buttonDone = null;
	ProgressDialog pDialog = null;

	/**
	 * Kept in the same order as the spinnerDrivers entries, so the selected position indexes this
	 * list directly.
	 */
	List<String> driverIds = new ArrayList<String>();
	/**
	 * Kept in the same order as the spinnerAccounts entries. showInvoice fills at most one of
	 * cards and accounts, depending on the payment method.
	 */
	List<CustomerCreditCard> cards = new ArrayList<CustomerCreditCard>();
	List<DirectBillingAccount> accounts = new ArrayList<DirectBillingAccount>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_payment_detail);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		textViewOrderInfo = (TextView) findViewById(R.id.text_view_order_info);
		editTextFare = (EditText) findViewById(R.id.edit_text_fare);
		textViewExtras = (TextView) findViewById(R.id.text_view_extras);
		editTextTip = (EditText) findViewById(R.id.edit_text_tip);
		textViewTotal = (TextView) findViewById(R.id.text_view_total);
		spinnerDrivers = (Spinner) findViewById(R.id.spinner_drivers);
		textViewAccountLabel = (TextView) findViewById(R.id.text_view_account_label);
		spinnerAccounts = (Spinner) findViewById(R.id.spinner_accounts);
		textViewReceipt = (TextView) findViewById(R.id.text_view_receipt);
		buttonPay = (Button) findViewById(R.id.button_pay);
		buttonDone = (Button) findViewById(R.id.button_done);

		buttonPay.setOnClickListener(this);
		buttonDone.setOnClickListener(this);
		((Button) findViewById(R.id.button_back)).setOnClickListener(this);

		// AppManager.invoice must be non-null here; orderPaymentBean may be null, and each use of
		// it checks for that.
		showInvoice();
	}

	/**
	 * MakePaymentActivity brings an existing instance to the front for the next payment.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showInvoice();
	}

	private static String text(String value) {
		return value == null ? "" : value.trim();
	}

	/**
	 * The amount at the start of an invoice text: MakePaymentActivity keeps what follows the
	 * rate's "$" (e.g. "37.46 (19.3 miles)").
	 */
	private static String leadingAmount(String value) {
		// The match is anchored at the start. "37.46 (19.3 miles)" gives "37.46", while "$37.46",
		// "" and null give "".
		Matcher m = Pattern.compile("^\\d+(\\.\\d+)?").matcher(text(value));
		return m.find() ? m.group() : "";
	}

	private void showInvoice() {
		AppOrderInvoice invoice = AppManager.invoice;
		OrderPaymentBean order = AppManager.orderPaymentBean;

		StringBuilder info = new StringBuilder();
		if (!"".equals(text(invoice.getConfNumber()))) {
			info.append("Conf# " + text(invoice.getConfNumber()) + "   ");
		}
		info.append("Cab# " + text(invoice.getCabNumber()));
		if (order != null && !"".equals(text(order.getPickupDate()))) {
			info.append("\n" + ManageOrderActivity.formatDate(order.getPickupDate()));
		}
		textViewOrderInfo.setText(info.toString());

		// Clearing the error removes a validation message left over from the previous invoice.
		editTextFare.setText(leadingAmount(invoice.getFare()));
		editTextFare.setError(null);
		if ("".equals(text(invoice.getExtras()))) {
			textViewExtras.setVisibility(View.GONE);
		} else {
			textViewExtras.setVisibility(View.VISIBLE);
			textViewExtras.setText("Fare includes extras: $" + leadingAmount(invoice.getExtras()));
		}
		editTextTip.setText(leadingAmount(invoice.getTip()));
		editTextTip.setError(null);
		// The total shown here is the invoice's own until pay recomputes it from the entered fare
		// and tip.
		textViewTotal.setText("Total: $" + leadingAmount(invoice.getTotal()));

		// Drivers: "driverId|driverNumber|driverName"; an entry without a name shows its number or id.
		driverIds.clear();
		List<String> driverNames = new ArrayList<String>();
		int selectedDriver = 0;
		for (String entry : AppManager.cabDrivers) {
			// split drops trailing empty strings, so "D7||" has a single field. "D7|104|Sam" shows
			// as "Sam (104)", "D7|104" as "104", and "D7||" as "D7".
			String[] driver = entry.split("\\|");
			// An entry with a blank id is skipped for both lists, so the names and driverIds stay
			// aligned.
			if ("".equals(driver[0].trim())) {
				continue;
			}
			driverIds.add(driver[0].trim());
			String number = driver.length > 1 && !"".equals(driver[1].trim()) ? driver[1].trim() : driver[0].trim();
			driverNames.add(driver.length > 2 && !"".equals(driver[2].trim()) ? driver[2].trim() + " (" + number + ")" : number);
			// Preselects the order's driver; if more than one entry matches, the last one wins,
			// and with no match the first entry is selected.
			if (order != null && driver[0].trim().equals(text(order.getDriverId()))) {
				selectedDriver = driverIds.size() - 1;
			}
		}
		ArrayAdapter<String> driverAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, driverNames);
		driverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDrivers.setAdapter(driverAdapter);
		if (driverNames.size() > 0) {
			spinnerDrivers.setSelection(selectedDriver);
		}

		List<String> accountLabels = new ArrayList<String>();
		cards.clear();
		accounts.clear();
		// The Google Pay flag is checked before the direct billing flag, in the same order pay
		// uses, so the form and the payment path always agree.
		if (AppManager.isGooglePayPaymentMethod) {
			textViewAccountLabel.setVisibility(View.GONE);
			spinnerAccounts.setVisibility(View.GONE);
			buttonPay.setText("Pay with Google Pay");
		} else if (AppManager.isDirectBillingPaymentMethod) {
			textViewAccountLabel.setVisibility(View.VISIBLE);
			spinnerAccounts.setVisibility(View.VISIBLE);
			textViewAccountLabel.setText("Account");
			// A null account list leaves the spinner empty, and pay then shows the "no account"
			// alert.
			if (AppManager.dbAccountsList != null) {
				for (DirectBillingAccount account : AppManager.dbAccountsList) {
					accounts.add(account);
					String label = text(account.getCorpName());
					if (!"".equals(text(account.getRemainingAmount()))) {
						label = label + " ($" + text(account.getRemainingAmount()) + " left)";
					}
					accountLabels.add(label);
				}
			}
			buttonPay.setText("Pay with Account");
		} else {
			textViewAccountLabel.setVisibility(View.VISIBLE);
			spinnerAccounts.setVisibility(View.VISIBLE);
			textViewAccountLabel.setText("Credit Card");
			for (CustomerCreditCard card : AppManager.creditCardList) {
				// Only cards marked "TRUE" (in any case) are listed, so each spinner index matches
				// its card in cards.
				if ("TRUE".equalsIgnoreCase(text(card.getCardIsActivated()))) {
					cards.add(card);
					accountLabels.add(text(card.getCardName()) + " " + text(card.getCardNumber()));
				}
			}
			buttonPay.setText("Pay with Card");
		}
		ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accountLabels);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAccounts.setAdapter(accountAdapter);

		// The receipt is cleared and Pay shown again, so each new invoice starts unpaid on screen.
		textViewReceipt.setVisibility(View.GONE);
		textViewReceipt.setText("");
		buttonPay.setVisibility(View.VISIBLE);
		buttonDone.setVisibility(View.GONE);
	}

	private static String amount(double value) {
		// Locale.US keeps "." as the decimal point: 12.5 gives "12.50" whatever the device locale.
		return String.format(Locale.US, "%.2f", value);
	}

	private static String enc(String value) throws Exception {
		// null becomes "" before encoding, and spaces encode as "+".
		return URLEncoder.encode(text(value), "UTF-8");
	}

	/**
	 * Checks the amounts (the tip in whole dollars), the driver and the card or account, then pays.
	 */
	private void pay() {
		double fare;
		double tip = 0;
		try {
			// A "$" is removed before parsing; text that is empty or does not parse becomes 0 and
			// is rejected below.
			fare = Double.parseDouble(editTextFare.getText().toString().replace("$", "").trim());
		} catch (NumberFormatException e) {
			fare = 0;
		}
		if (fare <= 0) {
			UIHelper.setErrorMessage(editTextFare, "Please enter the fare", true);
			return;
		}
		String tipText = editTextTip.getText().toString().replace("$", "").trim();
		// An empty tip counts as 0.
		if (!"".equals(tipText)) {
			try {
				tip = Double.parseDouble(tipText);
			} catch (NumberFormatException e) {
				tip = -1;
			}
			// "5" passes; "5.50", "-1" and "abc" (which is set to -1) are all rejected.
			if (tip < 0 || tip != Math.rint(tip)) {
				UIHelper.setErrorMessage(editTextTip, "Please enter the tip in whole dollars", true);
				return;
			}
		}
		// getSelectedItemPosition returns -1 when nothing is selected.
		if (driverIds.size() == 0 || spinnerDrivers.getSelectedItemPosition() < 0) {
			UIHelper.showAlert(this, "Error", "No driver found for this cab.");
			return;
		}
		final String driverId = driverIds.get(spinnerDrivers.getSelectedItemPosition());
		// For example, fare 20.25 and tip 3 give a total of 23.25, shown as "Total: $23.25".
		final double total = fare + tip;
		textViewTotal.setText("Total: $" + amount(total));

		try {
			AppOrderInvoice invoice = AppManager.invoice;
			OrderPaymentBean order = AppManager.orderPaymentBean;
			// processCreditCard keys, named as the fields of OrderPaymentRecordDatabean: amount is the fare
			final StringBuilder param = new StringBuilder();
			param.append("&orderId=" + enc(invoice.getOrderId()));
			param.append("&confNumber=" + enc(invoice.getConfNumber()));
			param.append("&customerId=" + enc(AppManager.customerInfo.getCustomerId()));
			param.append("&cabNumber=" + enc(invoice.getCabNumber()));
			param.append("&driverId=" + enc(driverId));
			param.append("&divisionId=" + enc(AppManager.cabDivision));
			// The fare goes with two decimals and the tip as an integer, e.g.
			// "&amount=20.25&tip=3"; the total is not sent here.
			param.append("&amount=" + amount(fare));
			param.append("&tip=" + (int) tip);

			if (AppManager.isGooglePayPaymentMethod) {
				param.append("&paymentType=" + PAYMENT_TYPE_GOOGLE_PAY);
				pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Processing Google Pay...");
				// The nonce is requested for the total (fare plus tip). The dialog stays up until
				// sendPayment's reply or a null nonce.
				requestNonce(amount(total), new GooglePayToSquare.OnNounceCreatedEvent() {
					@Override
					public void onNounceCreated(String nonce) {
						// A null nonce: GooglePayToSquare has already shown the reason.
						if (nonce == null) {
							UIHelper.hideProgress(pDialog);
							Log.w(TAG, "Google Pay gave no nonce");
							return;
						}
						try {
							// The nonce and gateway key are appended to the param captured above
							// after the nonce arrives, so they are the last keys in the request.
							param.append("&nonce=" + enc(nonce));
							param.append("&gwKey=" + enc(AppManager.authorizePaymentKey));
							sendPayment(param.toString(), PAYMENT_TYPE_GOOGLE_PAY);
						} catch (Exception e) {
							UIHelper.hideProgress(pDialog);
							Log.e(TAG + "pay", e.toString());
						}
					}
				});
			} else if (AppManager.isDirectBillingPaymentMethod) {
				if (accounts.size() == 0 || spinnerAccounts.getSelectedItemPosition() < 0) {
					UIHelper.showAlert(this, "Error", "No direct billing account found.");
					return;
				}
				// The spinner position indexes accounts directly, because showInvoice built both
				// from the same loop.
				DirectBillingAccount account = accounts.get(spinnerAccounts.getSelectedItemPosition());
				param.append("&paymentType=" + PAYMENT_TYPE_DIRECT_BILLING);
				param.append("&corpAccountId=" + enc(account.getCorpAcctId()));
				param.append("&corpApprovedCustomerId=" + enc(account.getApprovedCustId()));
				// With no order, the code number is sent empty.
				param.append("&codeNumber=" + enc(order == null ? "" : order.getCorporateCode()));
				pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Processing Payment...");
				sendPayment(param.toString(), PAYMENT_TYPE_DIRECT_BILLING);
			} else {
				if (cards.size() == 0 || spinnerAccounts.getSelectedItemPosition() < 0) {
					UIHelper.showAlert(this, "Error", "Please add and activate a credit card first.");
					return;
				}
				CustomerCreditCard card = cards.get(spinnerAccounts.getSelectedItemPosition());
				param.append("&paymentType=" + PAYMENT_TYPE_CREDIT_CARD);
				param.append("&ccId=" + enc(card.getCardId()));
				pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Processing Payment...");
				sendPayment(param.toString(), PAYMENT_TYPE_CREDIT_CARD);
			}
		} catch (Exception e) {
			// A failure before sending, such as an encoding error, hides any dialog already shown.
			UIHelper.hideProgress(pDialog);
			Log.e(TAG + "pay", e.toString());
		}
	}

	/**
	 * Asks Google Pay, through Square, for the nonce of the total.
	 */
	void requestNonce(String total, GooglePayToSquare.OnNounceCreatedEvent createdEvent) {
		GooglePayToSquare googlePay = new GooglePayToSquare();
		googlePay.activity = this;
		googlePay.createNonce(total, createdEvent);
	}

	/**
	 * Replies: "ERROR - text" (or "ERROR-text"); direct billing: DirectBillingOutput JSON
	 * {"success","paidAmount","message","codeAmount","balance","approvalCode","partialPayment"};
	 * card and Google Pay: GPayResponse JSON {"approved","approvalCode","message","fare","tip",
	 * "total","balance","partial","firstFour","lastFour"}.
	 */
	private void sendPayment(String param, final String paymentType) {
		MessageManager.processCreditcardPayment(param, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				// The dialog is hidden on every reply, before the reply is checked.
				UIHelper.hideProgress(pDialog);
				String result = message == null ? "" : message.trim();
				try {
					// The connection error is tested first, so it is shown as it is.
					if (result.equals(MessageManager.CON_ERROR)) {
						UIHelper.showAlert(OrderPaymentDetailActivity.this, "Error", MessageManager.CON_ERROR);
					} else if (result.startsWith("ERROR")) {
						// "ERROR - Card declined" and "ERROR-Card declined" show "Card declined".
						// "ERROR Card declined" has no dash, so it is shown whole.
						UIHelper.showAlert(OrderPaymentDetailActivity.this, "Error", result.replaceFirst("^ERROR\\s*-\\s*", ""));
					} else if ("".equals(result)) {
						UIHelper.showAlert(OrderPaymentDetailActivity.this, "Error", "Payment failed, please try later.");
					} else if (PAYMENT_TYPE_DIRECT_BILLING.equals(paymentType)) {
						DirectBillingOutput output = new Gson().fromJson(result, DirectBillingOutput.class);
						// Boolean.TRUE.equals treats a missing success field (null) as not
						// approved.
						if (Boolean.TRUE.equals(output.isSuccess())) {
							StringBuilder sb = new StringBuilder("Payment approved");
							sb.append("\nApproval code: " + text(output.getApprovalCode()));
							sb.append("\nPaid: $" + text(output.getPaidAmount()));
							if (!"".equals(text(output.getBalance()))) {
								sb.append("\nBalance due: $" + text(output.getBalance()));
							}
							if (Boolean.TRUE.equals(output.isPartialPayment())) {
								sb.append("\nThe account paid part of the fare.");
							}
							if (!"".equals(text(output.getMessage()))) {
								sb.append("\n" + text(output.getMessage()));
							}
							showReceipt(sb.toString());
						} else {
							UIHelper.showAlert(OrderPaymentDetailActivity.this, "Error", "".equals(text(output.getMessage())) ? "Payment was not approved." : text(output.getMessage()));
						}
					} else {
						GPayResponse output = new Gson().fromJson(result, GPayResponse.class);
						if (Boolean.TRUE.equals(output.isApproved())) {
							StringBuilder sb = new StringBuilder("Payment approved");
							sb.append("\nApproval code: " + text(output.getApprovalCode()));
							// Amounts missing from the JSON stay null, so each line is added only
							// when its value is present.
							if (output.getFare() != null) {
								sb.append("\nFare: $" + amount(output.getFare()));
							}
							if (output.getTip() != null) {
								sb.append("\nTip: $" + amount(output.getTip()));
							}
							if (output.getTotal() != null) {
								sb.append("\nTotal: $" + amount(output.getTotal()));
							}
							if (!"".equals(text(output.getLastFour()))) {
								sb.append("\nCard: " + text(output.getFirstFour()) + " **** " + text(output.getLastFour()));
							}
							// A balance is shown only when the payment is marked partial.
							if (Boolean.TRUE.equals(output.isPartial()) && output.getBalance() != null) {
								sb.append("\nBalance due: $" + amount(output.getBalance()));
							}
							if (!"".equals(text(output.getMessage()))) {
								sb.append("\n" + text(output.getMessage()));
							}
							showReceipt(sb.toString());
						} else {
							UIHelper.showAlert(OrderPaymentDetailActivity.this, "Error", "".equals(text(output.getMessage())) ? "Payment was not approved." : text(output.getMessage()));
						}
					}
				} catch (Exception e) {
					// Bad JSON, or a null parsed result, lands here and shows the generic failure
					// message.
					UIHelper.showAlert(OrderPaymentDetailActivity.this, "Error", "Payment failed, please try later.");
					Log.e(TAG + "sendPayment", e.toString());
				}
			}
		});
	}

	private void showReceipt(String receipt) {
		textViewReceipt.setText(receipt);
		textViewReceipt.setVisibility(View.VISIBLE);
		// Hiding Pay after approval leaves Done as the only way forward from the receipt.
		buttonPay.setVisibility(View.GONE);
		buttonDone.setVisibility(View.VISIBLE);
	}

	private void done() {
		UIHelper.startActivityClearTop(this, MainActivity.class);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_pay:
				pay();
				break;
			case R.id.button_done:
				done();
				break;
			case R.id.button_back:
				// The back button on the form runs the default back action, leaving the payment
				// unsent if Pay was never pressed.
				super.onBackPressed();
				break;
		}
	}
}
