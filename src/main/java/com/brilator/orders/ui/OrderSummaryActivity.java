/*
 * Shows a read-only summary of the order being built, held in the shared static AppManager.order,
 * and lets the user cancel, get a fare estimate or submit the order. onCreate wires the three
 * buttons and starts an asynchronous division lookup. onResume fills every summary field from the
 * order, and onStop blanks some of them again. Submitting builds a URL-encoded query string from
 * the order and customer data and sends it through MessageManager to one of two endpoints, chosen
 * by whether the pickup is at an airport. The pipe-separated reply is written back into the order,
 * and the order's division and doubling status are then requested. Every outcome of the doubling
 * check ends on the review screen; replies from MessageManager always arrive through
 * Callback.onMessage.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.DoublingResponse;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One onClick handles all three buttons by checking the view id. All order data is read from and
 * written to AppManager.order, not to fields of this activity, so this screen shows whatever
 * earlier screens left there.
 */
public class OrderSummaryActivity extends AppCompatActivity implements View.OnClickListener {
	private final String TAG = "OrderSummaryActivity";
	/**
	 * Toast view inflated once in onCreate and passed to UIHelper.displayToast for every message;
	 * it is still null before onCreate runs.
	 */
	View layout = null;
	/**
	 * Progress dialog shared by calculateRate and commit. UIHelper.showProgressDialog receives the
	 * current value and its result is stored back here, and each network callback hides it through
	 * UIHelper.hideProgress.
	 */
	ProgressDialog pDialog = null;
	/**
	 * Kept as a field because createOrderSummary sets it from inside its Runnable.
	 */
	TextView textViewPaymentType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is used without a null check, so the activity's theme must supply one;
		// the up arrow enabled here is handled in onOptionsItemSelected.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_order_summary);
		actionBar.setDisplayShowTitleEnabled(true);
				
		Button cancelButton = (Button) findViewById(R.id.button_cancel_summary);
		cancelButton.setOnClickListener(this);
		
		Button commitButton = (Button) findViewById(R.id.button_submit_order);
		commitButton.setOnClickListener(this);
		
		Button rateButton = (Button) findViewById(R.id.button_calculate_rate);
		rateButton.setOnClickListener(this);
		
		textViewPaymentType = (TextView) findViewById(R.id.text_view_payment_type);
		
		// The inflated view is kept only so displayMessage can hand it to UIHelper.displayToast.
		layout = this.getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		
		// Runs once per creation, not per resume. Its reply arrives later and overwrites the
		// order's division; a later getOrderDivision call after a successful commit can overwrite
		// it again.
		getTownDivision();
	}

	@Override
	public void onResume() {	
		super.onResume();
		// Refilled on every resume, so changes made to AppManager.order on other screens show
		// here, and the fields blanked by resetForm in onStop are restored.
		createOrderSummary();
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// NavUtils goes to the parent activity declared for this activity in the manifest.
		if (itemId == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		} else if (itemId == R.id.item_nav_home) {
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStop() {
		super.onStop();		
		// resetForm clears only part of the summary; onResume fills all of it again before the
		// screen is seen.
		resetForm();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	
	/**
	 * Reads every displayed value from AppManager.order and posts the work to the UI thread. Rows
	 * are set visible or gone in both directions, because the same views stay in use across
	 * resumes.
	 */
	private void createOrderSummary() {
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// Immediate orders show the current time in the same "yyyy-MM-dd h:mm a" pattern
				// that calculateRate and prepareOrderParameters use to parse scheduled date and
				// time.
				if (AppManager.order.isImmediate()) {
					TextView pickupTimeText = findViewById(R.id.text_view_pickup_time);
					pickupTimeText.setText(AppManager.getCurrentTime("yyyy-MM-dd h:mm a"));
				} else {
					TextView pickupTimeText = findViewById(R.id.text_view_pickup_time);
					pickupTimeText.setText(AppManager.order.getDate() + " "	+ AppManager.order.getTime());
				}

				TextView pickupLocationText = findViewById(R.id.text_view_pickup_location);
				pickupLocationText.setText(AppManager.order.getPickupLocation());

				// pickup address
				TextView pickupAddressText = findViewById(R.id.text_view_pickup_address);
				// Airport pickups show the address alone; any other pickup shows the address
				// followed by ", " and a town name.
				if (AppManager.order.isAirportPickup()) {
					pickupAddressText.setText(AppManager.order.getPickupAddress());
				} else {
					String pickupTownName;
					// The city is treated as a town id only when the state is non-empty and the
					// city is all digits. For example, city "42" with a state set is looked up
					// through AppManager.getTownName, while "Springfield" is shown as typed.
					if (!"".equals(AppManager.order.getPickupState()) && AppManager.order.getPickupCity().matches("[0-9]+")) {
						pickupTownName = AppManager.getTownName(AppManager.order.getPickupCity(), AppManager.order.getPickupState());
					} else {
						pickupTownName = AppManager.order.getPickupCity();
					}

					// When the lookup yields null, two fixed city ids get fixed display names; any
					// other id keeps the null.
					if (pickupTownName == null) {
						if ("1179".equals(AppManager.order.getPickupCity())) {
							pickupTownName = "Midway";
						} else if ("1156".equals(AppManager.order.getPickupCity())) {
							pickupTownName = "O'Hare";
						}
					}

					pickupAddressText.setText(AppManager.order.getPickupAddress()+", "+pickupTownName);
				}
				
				// airline and flight number
				String airline = AppManager.order.getAirline();
				String flightNo = AppManager.order.getFlightNumber();
				
				// The airline and flight rows are hidden whenever their value is an empty string.
				if (!"".equals(airline)) {
					TableRow row = findViewById(R.id.table_row_airline);
					row.setVisibility(View.VISIBLE);

					TextView airlineText = findViewById(R.id.text_view_airline);
					airlineText.setText(airline);
				} else {
					TableRow row = findViewById(R.id.table_row_airline);
					row.setVisibility(View.GONE);
				}
				
				if (!"".equals(flightNo)) {
					TableRow row = findViewById(R.id.table_row_flight_number);
					row.setVisibility(View.VISIBLE);

					TextView airlineText = findViewById(R.id.text_view_flight_number);
					airlineText.setText(flightNo);
				} else {
					TableRow row = findViewById(R.id.table_row_flight_number);
					row.setVisibility(View.GONE);
				}
				
				// special instructions
				TextView instructionText = findViewById(R.id.text_view_special_instruction);
				// For delivery orders this text is replaced further down with HTML built from the
				// delivery bean.
				instructionText.setText(AppManager.order.getSpecialInstructions());


				// dropoff location
				TextView dropoffLocationText = findViewById(R.id.text_view_dropoff_location);
				dropoffLocationText.setText(AppManager.order.getDropoffLocation());
				
				// dropoff address
				TextView addressText = findViewById(R.id.text_view_dropoff_address);
				// The dropoff side follows the same rules as the pickup address above, using the
				// destination city and state.
				if (AppManager.order.isAirportDropoff()) {
					addressText.setText(AppManager.order.getDropoffAddress());
				} else {
					String destinationTownName;
					if (!"".equals(AppManager.order.getDestinationState()) && AppManager.order.getDestinationCity().matches("[0-9]+")) {
						destinationTownName = AppManager.getTownName(AppManager.order.getDestinationCity(), AppManager.order.getDestinationState());
					} else {
						destinationTownName = AppManager.order.getDestinationCity();
					}
					
					if (destinationTownName == null) {
						if ("1179".equals(AppManager.order.getDestinationCity())) {
							destinationTownName = "Midway";
						} else if ("1156".equals(AppManager.order.getDestinationCity())) {
							destinationTownName = "O'Hare";
						}
					}
					
					addressText.setText(AppManager.order.getDropoffAddress()+", "+destinationTownName);
				}
				
				// num of passengers
				TextView passengersText = findViewById(R.id.text_view_num_of_passengers);
				passengersText.setText(AppManager.order.getNumPassengers());
				
				// num of taxis
				TextView taxisText = findViewById(R.id.text_view_num_of_taxis);			
				taxisText.setText(AppManager.order.getNumberOfTaxis());
				
				// cab type
				TextView cabTypeText = findViewById(R.id.text_view_cab_type);
				cabTypeText.setText(AppManager.order.getCabTypeName());

				// callback number
				TextView callbackNumberText = findViewById(R.id.text_view_callback_number);
				callbackNumberText.setText(AppManager.order.getCallbackNumber());
				
				// For the pay-in-taxi option, the selected sub-option string picks one of three
				// labels, compared without regard to case. Any other sub-option, or a payment
				// option that matches none of the four constants, leaves the label's previous
				// text.
				if (AppManager.PAYMENT_OPTION_PAY_IN_TAXI.equals(AppManager.order.getPaymentOption())) {
					if(AppManager.order.getPaymentOptionSelected().equalsIgnoreCase("PAY_IN_TAXI")){
						textViewPaymentType.setText(R.string.text_view_payment_type_pay_in_taxi);
					}else if(AppManager.order.getPaymentOptionSelected().equalsIgnoreCase("GOOGLE_PAY")){
						textViewPaymentType.setText(R.string.text_view_payment_type_google_pay);
					}else if(AppManager.order.getPaymentOptionSelected().equalsIgnoreCase("CORPORATE_PAY")){
						textViewPaymentType.setText(R.string.text_view_payment_type_corporate_pay);
					}
				} else if (AppManager.PAYMENT_OPTION_MOBILE_PAY.equals(AppManager.order.getPaymentOption())) {
					textViewPaymentType.setText(R.string.text_view_payment_type_mobile_pay);
				} else if (AppManager.PAYMENT_OPTION_PAYING_FOR_SOMEONE_ELSE.equals(AppManager.order.getPaymentOption())) {
					textViewPaymentType.setText(R.string.text_view_payment_type_paying_for_someone_else);
				} else if (AppManager.PAYMENT_OPTION_E_TICKET.equals(AppManager.order.getPaymentOption())) {
					textViewPaymentType.setText(R.string.text_view_payment_type_paying_with_eticket_voucher);
				}
				
				TextView alternateCellNumberText = findViewById(R.id.text_view_alternate_cell_number);
				alternateCellNumberText.setText(AppManager.order.getAlternateCellNumber());

				// The desired-cab row is shown only when a cab id is set, but the text displayed
				// is the cab number, not the id.
				if (!AppManager.order.getDesiredCabId().isEmpty()){
					TextView desiredCabText = findViewById(R.id.text_view_desired_cab);
					desiredCabText.setText(AppManager.order.getDesiredCabNumber());
				} else {
					TextView desiredCabText = findViewById(R.id.text_view_desired_cab);
					desiredCabText.setVisibility(View.GONE);

					TextView desiredCabLabel = findViewById(R.id.lbl_desired_cab);
					desiredCabLabel.setVisibility(View.GONE);
				}

				// The desired-driver row shows the driver's phone, and is shown only when that
				// phone is non-empty.
				if (!AppManager.order.getDesiredDriverPhone().isEmpty()){
					TextView desiredDriverText = findViewById(R.id.text_view_desired_driver);
					desiredDriverText.setText(AppManager.order.getDesiredDriverPhone());
				} else {
					TextView desiredDriverText = findViewById(R.id.text_view_desired_driver);
					desiredDriverText.setVisibility(View.GONE);

					TextView desiredDriverLabel = findViewById(R.id.lbl_desired_driver);
					desiredDriverLabel.setVisibility(View.GONE);
				}


				// The HTML built here matches the markup that prepareOrderParameters sends as
				// pickupInstructions for delivery orders, so a change to one should be made in the
				// other. Delivery orders also hide the airline, flight, payment-type and four
				// numbered rows.
				if (AppManager.order.isDeliveryOrder()) {

					String deliveryType = AppManager.order.getDeliveryBean().isInPersonDelivery() ? "Deliver in Person" : "Leave at curbside";

					String html = "<b>Pickup Instructions: </b> "+ AppManager.order.getDeliveryBean().getPickupInstructions()+"" +
							"<br><b>DropOff Instructions: </b> "+ AppManager.order.getDeliveryBean().getDropOffInstructions()+ "" +
							"<br><b>Name on Order: </b> "+ AppManager.order.getDeliveryBean().getNameOnOrder()+ "" +
							"<br><b>Order Number: </b> "+ AppManager.order.getDeliveryBean().getOrderNumber()+ "" +
							"<br><b>Delivery type: </b> "+ deliveryType;

					TextView instructionTextView = findViewById(R.id.text_view_special_instruction);

					instructionTextView.setText(Html.fromHtml(html));

					TableRow airlineRow = findViewById(R.id.table_row_airline);
					airlineRow.setVisibility(View.GONE);

					TableRow flightRow = findViewById(R.id.table_row_flight_number);
					flightRow.setVisibility(View.GONE);

					TableRow tableRow7 = findViewById(R.id.table_row7);
					tableRow7.setVisibility(View.GONE);

					TableRow tableRow8 = findViewById(R.id.table_row8);
					tableRow8.setVisibility(View.GONE);

					TableRow tableRow9 = findViewById(R.id.table_row9);
					tableRow9.setVisibility(View.GONE);

					TableRow tableRow10 = findViewById(R.id.table_row10);
					tableRow10.setVisibility(View.GONE);

					TableRow paymentTypeRow = findViewById(R.id.table_row_payment_type);
					paymentTypeRow.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Ids that match none of the three buttons fall through and do nothing.
		switch (view.getId()) {
		case R.id.button_cancel_summary:
			resetOrder();
			break;
		case R.id.button_submit_order:
				commit();
			break;

		case R.id.button_calculate_rate:
			calculateRate();
			break;
		}
	}
	
	/**
	 * Only asks for confirmation. "Yes" brings MainActivity to the front; nothing in
	 * AppManager.order is cleared here.
	 */
	private void resetOrder() {
		AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setTitle("Cancel Order?");
		builder.setMessage("Are you sure you want to leave this page?");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UIHelper.startActivityBringToFront(OrderSummaryActivity.this, MainActivity.class);
				dialog.cancel();
			}
		});
	
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds a query string in which every parameter begins with '&', then asks MessageManager for
	 * an estimate. The reply is shown as a toast; the order is not changed.
	 */
	private void calculateRate() {
		String fleetId = "";
		StringBuilder params = new StringBuilder();

	   try {
		   if (AppManager.order.isImmediate()) {
				params.append("&isImmi=Y");
			} else {
				Date date = null;
				SimpleDateFormat sdfIncomming = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
				SimpleDateFormat sdfOutgoing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					date = sdfIncomming.parse(AppManager.order.getDate() + " " + AppManager.order.getTime());
					params.append("&pickupDate=" + URLEncoder.encode(sdfOutgoing.format(date), "UTF-8"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// A common place id takes precedence over a public place id. When both are empty, only
			// the address, city and state fields describe the pickup.
			if (!"".equals(AppManager.order.getPickupCommonPlaceId())) {
				params.append("&pcpid=" + URLEncoder.encode(AppManager.order.getPickupCommonPlaceId(), "UTF-8"));
			} else if (!"".equals(AppManager.order.getPickupPublicPlaceId())) {
				params.append("&ppid=" + URLEncoder.encode(AppManager.order.getPickupPublicPlaceId(), "UTF-8"));
			}
			
			params.append("&padd=" + URLEncoder.encode(AppManager.order.getPickupAddress(), "UTF-8"));
			params.append("&pcity=" + URLEncoder.encode(AppManager.order.getPickupCity(), "UTF-8"));
			params.append("&pstate=" + URLEncoder.encode(AppManager.order.getPickupState(), "UTF-8"));
		
			if (!"".equals(AppManager.order.getDestCommonPlaceId())) {
				params.append("&dcpid=" + URLEncoder.encode(AppManager.order.getDestCommonPlaceId(), "UTF-8"));
			} else if (!"".equals(AppManager.order.getDestinationPublicPlaceId())) {
				params.append("&dpid=" + URLEncoder.encode(AppManager.order.getDestinationPublicPlaceId(), "UTF-8"));
			}
			
			params.append("&dadd=" + URLEncoder.encode(AppManager.order.getDropoffAddress(), "UTF-8"));
			params.append("&dcity=" + URLEncoder.encode(AppManager.order.getDestinationCity(), "UTF-8"));
			params.append("&dstate=" + URLEncoder.encode(AppManager.order.getDestinationState(), "UTF-8"));
			params.append("&numPassengers=" + URLEncoder.encode(AppManager.order.getNumPassengers(), "UTF-8"));
			params.append("&numCabsRequired=" + URLEncoder.encode(AppManager.order.getNumberOfTaxis(), "UTF-8"));
			params.append("&cabType=" + URLEncoder.encode(AppManager.order.getCabType(), "UTF-8"));
			params.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId(), "UTF-8"));
			params.append("&tip=" + URLEncoder.encode(AppManager.order.getTip(),	"UTF-8"));
			params.append("&ccid=" + URLEncoder.encode(AppManager.order.getCouponCodeId(),	"UTF-8"));
			// The corporate code and approved customer id are appended without URL encoding,
			// unlike the other values.
			if(AppManager.order.getPaymentOptionSelected().equalsIgnoreCase("CORPORATE_PAY")){
				params.append("&codeNumber=" + AppManager.order.getCorporateCode());
				params.append("&approvedCustId=" + AppManager.order.getApprovedCustId());
			}
		} catch (UnsupportedEncodingException e) {
			displayMessage("Failed to Calculate Rate" +  e.getMessage());
			return;
		}
		// The progress dialog is shown only after the parameters are built, so the
		// encoding-failure return above never leaves it on screen.
		pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Processing request ...");

		// The fleet id comes from the cab service name; any value other than the two compared here
		// sends an empty fleet id.
		if (AppManager.order.getCabServiceName() == OrderDetailActivity.CabServiceName.AmericanTaxi) {
			fleetId = AppManager.FLEET_ID;
		} else if (AppManager.order.getCabServiceName() == OrderDetailActivity.CabServiceName.AmericanBlue) {
			fleetId = AppManager.AB_FLEET_ID;
		}

		MessageManager.getEstimateRate(params.toString(), fleetId, new Callback() {
			
			@Override
			public void onMessage(String response) {
				UIHelper.hideProgress(pDialog);
				String ratemsg = response;
				// "CONNECTION ERROR" does not start with "ERROR", so it needs its own check. A
				// null, blank or error reply is shown with a "Failed to find Rate" prefix.
				if(ratemsg == null || ratemsg.startsWith("ERROR") || ratemsg.equals("CONNECTION ERROR") || "".equals(ratemsg.trim())) {
					displayMessage("Failed to find Rate: " + ratemsg);
				}
				else {
					// division 1 shows only the part before "(" unless the rate is guaranteed
					if(AppManager.order.getDivision().equalsIgnoreCase("1")) {
						// For example, a division-1 reply of "Rate 30.00 (estimated)" is shown as
						// "Rate 30.00 ", with the trailing space kept. A reply starting with
						// "Guaranteed" is shown whole.
						if(!ratemsg.startsWith("Guaranteed"))
							ratemsg = ratemsg.split("\\(")[0];
					}
					displayMessage(ratemsg);
				}
			}
		});
	}

	/**
	 * Sends the order built by prepareOrderParameters. Airport pickups go to addAirportOrder and
	 * all other orders to addOrderForId, and both replies are parsed the same way. Success leads
	 * to the division lookup and the doubling check; failure leads to an alert.
	 */
	private void commit() {
		String fleetId = "";

		try {
			String param = prepareOrderParameters();

			// Only a non-null, non-empty parameter string is sent; otherwise a "Failed to submit
			// order." toast is shown.
			if (param != null && !"".equals(param)) {
				pDialog = UIHelper.showProgressDialog(pDialog, false, this, "Committing Order...");

				if (AppManager.order.isAirportPickup()) {
					if (AppManager.order.getCabServiceName() == OrderDetailActivity.CabServiceName.AmericanTaxi) {
						fleetId = AppManager.FLEET_ID;
					} else if (AppManager.order.getCabServiceName() == OrderDetailActivity.CabServiceName.AmericanBlue) {
						fleetId = AppManager.AB_FLEET_ID;
					}

					MessageManager.addAirportOrder(param, fleetId, new Callback() {
						@Override
						public void onMessage(String response) {
							UIHelper.hideProgress(pDialog);
							// A successful reply is pipe-separated: field 0 is the confirmation
							// number, field 1 the order id, field 3 the pin and field 4 the rate,
							// and field 2 is not read. For example, "C1|77|x|9012|25.00" sets all
							// four values, while "C1|77" sets only the confirmation number and
							// order id.
							String result = response.trim();
							// This path tests "CONNECTION ERROR" first because that reply does not
							// start with "ERROR"; the non-airport path catches it instead through
							// contains("ERROR").
							if (result.equalsIgnoreCase("CONNECTION ERROR")) {
								UIHelper.showAlert(OrderSummaryActivity.this, "Error", "CONNECTION ERROR");
								Log.e(TAG, "Failed to commit order, Error Message: " + result);
							} else if (!result.startsWith("ERROR")) {
								String[] parts = result.split("\\|");

								if (parts.length >= 2) {
									AppManager.order.setConfNumber(parts[0].trim());
									AppManager.order.setOrderId(parts[1].trim());
									if (parts.length >= 4) AppManager.order.setPinNumber(parts[3].trim());
									if (parts.length >= 5) AppManager.order.setRate(parts[4].trim());

									// Both requests start without waiting for each other, so the
									// division may arrive before or after the review screen opens,
									// which isDoubleEnable's callbacks do.
									getOrderDivision(parts[1].trim());
									isDoubleEnable(parts[1].trim());
								} else {
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "Failed to place order.");
									Log.e(TAG, "Failed to commit order, Error Message: " + result);
								}
							} else {
								// Server errors are mapped as follows: "ERROR - MSG - text" shows
								// the text after the prefix; "ERROR - BAD_WEATHER" shows one of
								// two messages, depending on whether the order is immediate;
								// anything else shows a generic failure.
								if (result.startsWith("ERROR - MSG")) {
									result = result.replace("ERROR - MSG - ", "");
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", result);
								} else if (AppManager.order.isImmediate() && result.equals("ERROR - BAD_WEATHER")) {
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at your requested pickup time.");
								} else if (!AppManager.order.isImmediate() && result.equals("ERROR - BAD_WEATHER")) {
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at this time.");
								} else {
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "Failed to place order.");
								}
								Log.e(TAG, "Failed to commit order, Error Message: " + result);
							}
						}
					});

				} else {

					if (AppManager.order.getCabServiceName() == OrderDetailActivity.CabServiceName.AmericanTaxi) {
						fleetId = AppManager.FLEET_ID;
					} else if (AppManager.order.getCabServiceName() == OrderDetailActivity.CabServiceName.AmericanBlue) {
						fleetId = AppManager.AB_FLEET_ID;
					}

					MessageManager.addOrderForId(param, fleetId, new Callback() {
						@Override
						public void onMessage(String response) {
							UIHelper.hideProgress(pDialog);

							String result = response.trim();
							// Here any reply that contains "ERROR" anywhere is treated as a
							// failure, not only replies that start with it.
							if (!result.startsWith("ERROR-") && !result.contains("ERROR")) {
								String[] parts = result.split("\\|");

								if (parts.length >= 2) {
									AppManager.order.setConfNumber(parts[0].trim());
									AppManager.order.setOrderId(parts[1].trim());
									if (parts.length >= 4) AppManager.order.setPinNumber(parts[3].trim());
									if (parts.length >= 5) AppManager.order.setRate(parts[4].trim());

									// load the division and check for doubling
									getOrderDivision(parts[1].trim());
									isDoubleEnable(parts[1].trim());
								} else {
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "Failed to place order.");
									Log.e(TAG, "Failed to commit order, Error Message: " + result);
								}
							} else {
								if (result.startsWith("ERROR - MSG")) {
									result = result.replace("ERROR - MSG - ", "");
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", result);
								} else if (AppManager.order.isImmediate() && result.equals("ERROR - BAD_WEATHER")) {
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at your requested pickup time.");
								} else if (!AppManager.order.isImmediate() && result.equals("ERROR - BAD_WEATHER")) {
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at this time.");
								} else {
									UIHelper.showAlert(OrderSummaryActivity.this, "Error", "Failed to place order.");
								}
								Log.e(TAG, "Failed to commit order, Error Message: " + result);
							}
						}
					});
				}
			} else {
				displayMessage("Failed to submit order.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether doubling applies to the new order, always passing AppManager.FLEET_ID whatever
	 * the cab service. An error reply, or a reply whose doublingEnabled flag is false, goes
	 * straight to the review screen. Otherwise the user chooses Agree or Disagree, agreeDoubleAT
	 * is sent "true" or "false", and the review screen opens whatever that call returns.
	 */
	private void isDoubleEnable(String orderId){
		MessageManager.isDoublingEnabledv2(AppManager.customerInfo.getCustomerId(), orderId, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String response) {
				if (!response.startsWith("ERROR-") && !response.contains("ERROR")) {
					Gson gson = new Gson();
					// The reply is parsed by Gson as JSON into DoublingResponse; only its enabled
					// flag and message are used.
					DoublingResponse doublingResponse = gson.fromJson(response, DoublingResponse.class);

					if(doublingResponse.isDoublingEnabled()) {
						AlertDialog.Builder builder  = new AlertDialog.Builder(OrderSummaryActivity.this);
						builder.setTitle("Doubling?");
						builder.setMessage(doublingResponse.getDoublingMessage());
						builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The positive button dismisses the dialog before sending.
								// AlertDialog also dismisses itself after a button click, so the
								// negative button needs no explicit dismiss.
								if (dialog != null) {
									dialog.dismiss();
								}

								MessageManager.agreeDoubleAT("true", AppManager.customerInfo.getCustomerId(), orderId, AppManager.FLEET_ID, new Callback() {
									@Override
									public void onMessage(String response) {
										showOrderReviewScreen();
									}
								});
							}
						});

						builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MessageManager.agreeDoubleAT("false", AppManager.customerInfo.getCustomerId(), orderId, AppManager.FLEET_ID, new Callback() {
									@Override
									public void onMessage(String response) {
										showOrderReviewScreen();
									}
								});
							}
						});

						builder.show();
					} else {
						showOrderReviewScreen();
					}
				}else {
					showOrderReviewScreen();
				}
			}
		});


	}
	
	/**
	 * Stores the division returned for the committed order. An empty reply keeps whatever division
	 * getTownDivision set earlier.
	 */
	private void getOrderDivision(String orderId){
		try {
			com.brilator.cds.MessageManager.getOrderDivision(orderId, new Callback() {
				
				@Override
				public void onMessage(String div) {
					if(!div.isEmpty()) {
						AppManager.order.setDivision(div);
					}
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For airport pickups, the town id is looked up from the destination city with an empty state;
	 * for every other order, the pickup city string is used directly as the town id.
	 */
	private void getTownDivision() {
		String pCity = "";
		try {
			if(AppManager.order.isAirportPickup()) {
				pCity = AppManager.getTownId(AppManager.order.getDestinationCity(), "");
			}
			else {
				if(AppManager.order.isAirportDropoff())
					pCity = AppManager.order.getPickupCity();
				else
					pCity = AppManager.order.getPickupCity();
			}
			getOrderTownDivision(pCity);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the division returned for a town. An empty reply leaves the order's division
	 * unchanged, and exceptions while sending are only printed.
	 */
	private void getOrderTownDivision(String townId) {
		try{
			com.brilator.cds.MessageManager.getTownDivision(townId, new Callback() {
				@Override
				public void onMessage(String division) {
					if(!division.isEmpty()) {
						AppManager.order.setDivision(division);
					}
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the order's query string, always starting with "&u=". The pickup, destination and
	 * time parameters are chosen from the order's place ids, followed by the customer, payment and
	 * preference fields. Values are UTF-8 URL-encoded, except the few noted below that are
	 * appended as they are.
	 */
	private String prepareOrderParameters() throws UnsupportedEncodingException {
		Order order = AppManager.order;
		StringBuilder params = new StringBuilder();
		
		params.append("&u=" + URLEncoder.encode(AppManager.APP_USER, "UTF-8"));

		// Airport pickups always send the public place id. ppSeq is sent only when the sequence id
		// is non-null and not "0" after trimming, and airline and flightNumber only when
		// non-empty.
		if (order.isAirportPickup()) {
			params.append("&publicPlaceId=" + URLEncoder.encode(order.getPickupPublicPlaceId(), "UTF-8"));

			if (order.getPickupPlaceSequenceId() != null && !"0".equals(order.getPickupPlaceSequenceId().trim())) {
				params.append("&ppSeq=" + URLEncoder.encode(order.getPickupPlaceSequenceId(), "UTF-8"));
			}

			if (!"".equals(order.getAirline())) {
				params.append("&airline=" + URLEncoder.encode(order.getAirline(), "UTF-8"));
			}

			if (!"".equals(order.getFlightNumber())) {
				params.append("&flightNumber=" + URLEncoder.encode(order.getFlightNumber(), "UTF-8"));
			}

			
		} else {
			// Non-airport pickups use the first available of: common place id; public place id
			// with loadPP=true; recent place, where street1 falls back to the pickup address when
			// empty; or the raw state, city and streets.
			if (!"".equals(order.getPickupCommonPlaceId())) {
				params.append("&commonPickup=" + URLEncoder.encode(order.getPickupCommonPlaceId(), "UTF-8"));
			} else if (!"".equals(order.getPickupPublicPlaceId())) {
				params.append("&publicPlaceId=" + URLEncoder.encode(order.getPickupPublicPlaceId(), "UTF-8"));
				params.append("&loadPP=true");
			} else if(!"".equals(order.getPickupRecentPlaceId())) {
				params.append("&pickupState=" + URLEncoder.encode(order.getPickupState(), "UTF-8"));
				params.append("&pickupCity=" + URLEncoder.encode(order.getPickupCity(), "UTF-8"));
				if(!order.getPickupStreet1().isEmpty()) {
					params.append("&street1=" + URLEncoder.encode(order.getPickupStreet1(), "UTF-8"));
				}
				else {
					params.append("&street1=" + URLEncoder.encode(order.getPickupAddress(), "UTF-8"));
				}
				params.append("&street2=" + URLEncoder.encode(order.getPickupStreet2(), "UTF-8"));
			}else {
				params.append("&pickupState=" + URLEncoder.encode(order.getPickupState(), "UTF-8"));
				params.append("&pickupCity=" + URLEncoder.encode(order.getPickupCity(), "UTF-8"));
				params.append("&street1=" + URLEncoder.encode(order.getPickupStreet1(), "UTF-8"));
				params.append("&street2=" + URLEncoder.encode(order.getPickupStreet2(), "UTF-8"));
				
			}
		}

		// The destination uses the common place id first, then the public place id with
		// loadDestPP=true, and otherwise the state, city and streets.
		if (!"".equals(order.getDestCommonPlaceId())) {
			params.append("&commonDropoff=" + URLEncoder.encode(order.getDestCommonPlaceId(), "UTF-8"));
		} else if (!"".equals(order.getDestinationPublicPlaceId())) {
			params.append("&destPPId=" + URLEncoder.encode(order.getDestinationPublicPlaceId(), "UTF-8"));
			params.append("&loadDestPP=true");
		} else {
			
			params.append("&destState=" + URLEncoder.encode(order.getDestinationState(), "UTF-8"));
			params.append("&destCity=" + URLEncoder.encode(order.getDestinationCity(), "UTF-8"));
			
			// Airport pickups send the destination streets under the street1 and street2 keys. The
			// airport-pickup branch above sends no street keys, so the names do not collide; every
			// other order uses destStreet1 and destStreet2.
			if(AppManager.order.isAirportPickup()) {
				params.append("&street1=" + URLEncoder.encode(order.getDestinationStreet1(), "UTF-8"));
				params.append("&street2=" + URLEncoder.encode(order.getDestinationStreet2(), "UTF-8"));
			}else {
				// As on the pickup side, a recent destination place falls back to the dropoff
				// address when street1 is empty.
				if(!"".equals(order.getDestRecentPlaceId())) {
					if(!order.getDestinationStreet1().isEmpty()) {
						params.append("&destStreet1=" + URLEncoder.encode(order.getDestinationStreet1(), "UTF-8"));
					}
					else {
						params.append("&destStreet1=" + URLEncoder.encode(order.getDropoffAddress(), "UTF-8"));
					}
					params.append("&destStreet2=" + URLEncoder.encode(order.getDestinationStreet2(), "UTF-8"));
				}else {
					params.append("&destStreet1=" + URLEncoder.encode(order.getDestinationStreet1(), "UTF-8"));
					params.append("&destStreet2=" + URLEncoder.encode(order.getDestinationStreet2(), "UTF-8"));
				}
				
			}
		}
				
		// Uses the same conversion as calculateRate; for example, "9:05 PM" is sent as "21:05:00".
		// If parsing fails, pickupDate is left out.
		if (order.isImmediate()) {
			params.append("&isImmi=Y");
		} else {
			Date date = null;

			SimpleDateFormat sdfIncomming = new SimpleDateFormat(
					"yyyy-MM-dd h:mm a", Locale.US);
			SimpleDateFormat sdfOutgoing = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			try {
				date = sdfIncomming.parse(AppManager.order.getDate() + " "
						+ AppManager.order.getTime());
				params.append("&pickupDate=" + URLEncoder.encode(sdfOutgoing.format(date), "UTF-8"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		params.append("&numPassengers="
				+ URLEncoder.encode(order.getNumPassengers(), "UTF-8"));

		params.append("&cabTypeId=" + URLEncoder.encode(order.getCabType(), "UTF-8"));
		params.append("&customerId=" + URLEncoder.encode( AppManager.customerInfo.getCustomerId(), "UTF-8"));
		// customerName carries only the customer's last name.
		params.append("&customerName=" + URLEncoder.encode(AppManager.customerInfo.getLastName(), "UTF-8"));
		// The callback number is sent under both callBackNumber and callFromNumber.
		params.append("&callBackNumber="+ URLEncoder.encode(order.getCallbackNumber(), "UTF-8"));
		params.append("&callFromNumber="+ URLEncoder.encode(order.getCallbackNumber(), "UTF-8"));
		params.append("&cellCallBackNumber=" + URLEncoder.encode(order.getAlternateCellNumber(), "UTF-8"));

		// Delivery orders send the HTML summary of the delivery bean in place of the special
		// instructions, using the same markup that createOrderSummary renders.
		if (AppManager.order.isDeliveryOrder()) {
			String deliveryType = AppManager.order.getDeliveryBean().isInPersonDelivery() ? "Deliver in Person" : "Leave at curbside";

			String html = "<b>Pickup Instructions: </b> "+ AppManager.order.getDeliveryBean().getPickupInstructions()+"" +
					"<br><b>DropOff Instructions: </b> "+ AppManager.order.getDeliveryBean().getDropOffInstructions()+ "" +
					"<br><b>Name on Order: </b> "+ AppManager.order.getDeliveryBean().getNameOnOrder()+ "" +
					"<br><b>Order Number: </b> "+ AppManager.order.getDeliveryBean().getOrderNumber()+ "" +
					"<br><b>Delivery type: </b> "+ deliveryType;

			params.append("&pickupInstructions="+ URLEncoder.encode(html, "UTF-8"));
		}else{
			params.append("&pickupInstructions="	+ URLEncoder.encode(order.getSpecialInstructions(), "UTF-8"));
		}



		// The creditCardId key is always sent, but it has a value only for mobile pay or
		// paying-for-someone-else with a non-empty card id. In that case tip and the static
		// Order.ccofEmail are added as well.
		params.append("&creditCardId=");
		if (AppManager.PAYMENT_OPTION_MOBILE_PAY.equals(AppManager.order.getPaymentOption())
				|| AppManager.PAYMENT_OPTION_PAYING_FOR_SOMEONE_ELSE.equals(AppManager.order.getPaymentOption())) {
			if (order.getCreditCardId() != null && !"".equals(order.getCreditCardId())) {
				params.append(URLEncoder.encode(order.getCreditCardId(),"UTF-8"));
				params.append("&tip=" + URLEncoder.encode(AppManager.order.getTip(), "UTF-8"));
				params.append("&customerEmail=" + URLEncoder.encode(Order.ccofEmail, "UTF-8"));
			}
		} else {
			// For all other payment options, the email comes from the private "loginInfo"
			// preferences and is appended only when non-empty.
			SharedPreferences prefs = getSharedPreferences("loginInfo", MODE_PRIVATE);

			String email = prefs.getString("email", "");
			if (email.isEmpty() || email == null) {
			} else
				params.append("&customerEmail=" + URLEncoder.encode(email, "UTF-8"));
		}

		// The value from getCvv is appended without URL encoding.
		params.append("&sec="+ AppManager.order.getCvv());

		// isMobilePayOrder is 1 only for the mobile-pay option and 0 for every other option,
		// including paying for someone else.
		if (AppManager.PAYMENT_OPTION_MOBILE_PAY.equals(AppManager.order.getPaymentOption())) {
			params.append("&isMobilePayOrder=1");
		} else {
			params.append("&isMobilePayOrder=0");
		}

		// As in calculateRate, the corporate code and approved customer id are appended without
		// encoding. corpAcctId is trimmed, encoded and sent only when non-empty.
		if(AppManager.order.getPaymentOptionSelected().equalsIgnoreCase("CORPORATE_PAY")){
			params.append("&codeNumber=" + AppManager.order.getCorporateCode());
			params.append("&approvedCustId=" + AppManager.order.getApprovedCustId());
		}
		if(!"".equals(AppManager.order.getCorporateAccountId())) {
			params.append("&corpAcctId=" + URLEncoder.encode(AppManager.order.getCorporateAccountId().trim(), "UTF-8"));
		}

		// The luggage value is appended without encoding.
		params.append("&checkinBags=" + AppManager.order.getLuggage());
		params.append("&cd=t");

		// ccid is always sent. The desired cab and driver ids are sent only when non-empty.
		params.append("&ccid=" + URLEncoder.encode(AppManager.order.getCouponCodeId(),"UTF-8"));
		if (!AppManager.order.getDesiredCabId().isEmpty()){
				params.append("&desiredCabId=" + URLEncoder.encode(AppManager.order.getDesiredCabId(),"UTF-8"));
		}

		if (!AppManager.order.getDesiredDriverId().isEmpty()){
			params.append("&desiredDriverId=" + URLEncoder.encode(AppManager.order.getDesiredDriverId(),"UTF-8"));
		}
		
		return params.toString();
	}
	
	/**
	 * Reached from every path of isDoubleEnable once the order has been committed.
	 */
	private void showOrderReviewScreen() {
		UIHelper.startActivityBringToFront(this, OrderReviewActivity.class);
	}

	/**
	 * Blanks the time, location, address, instruction, passenger and cab-type text on the UI
	 * thread. Taxis, callback number, payment type and the desired cab and driver fields are left
	 * as they are.
	 */
	private void resetForm() {

		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// date and time
				TextView pickupTimeText = findViewById(R.id.text_view_pickup_time);
				pickupTimeText.setText("");
				
				TextView pickupLocationText = findViewById(R.id.text_view_pickup_location);
				pickupLocationText.setText("");
				
				TextView pickupAddressText = findViewById(R.id.text_view_pickup_address);
				pickupAddressText.setText("");
				TextView instructionText = findViewById(R.id.text_view_special_instruction);
				instructionText.setText("");
				
				TextView dropoffLocationText = findViewById(R.id.text_view_dropoff_location);
				dropoffLocationText.setText("");

				TextView dropoffAddressText = findViewById(R.id.text_view_dropoff_address);
				dropoffAddressText.setText("");


				TextView passengersText = findViewById(R.id.text_view_num_of_passengers);
				passengersText.setText("");
			
				TextView cabTypeText = findViewById(R.id.text_view_cab_type);
				cabTypeText.setText("");

			}
		});

	}
	
	/**
	 * Posts the toast to the UI thread so network callbacks can call this directly. An exception
	 * thrown while posting is caught and ignored.
	 */
	private void displayMessage(final String message)	{
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				UIHelper.displayToast(message, OrderSummaryActivity.this, layout);
				}
			});

		} catch (Exception e) {
			
		} 
	}

}
