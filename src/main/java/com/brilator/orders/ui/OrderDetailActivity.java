/*
 * Collects the order-detail step of a cab booking: passenger count, number of taxis, cab type,
 * callback and alternate numbers, an optional promo code and an optional desired cab or driver.
 * Every choice is written into the shared AppManager.order, and rate estimates for each cab type
 * are fetched into the rate labels when the screen is created. Tapping Next runs a chain:
 * promo-code check, then desired-cab check for division "2" customers, then showOrderSummary,
 * which validates the phone numbers and the advance-booking rule for the Blue types before opening
 * HowToPayActivity. Picking more than three passengers forces the van type until the count drops
 * again.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.app.WebService;
import com.brilator.orders.databeans.CustomerContact;
import com.brilator.orders.databeans.ValidateCabResponse;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	Spinner cabTypesSpinner = null;
	TextView passengersTextView = null;
	/**
	 * Defaults match the "any" radio button in setCabType, so an order that never touches the
	 * radio group still gets a consistent id and name.
	 */
	int cabTypeId = 7;
	String cabTypeName = "Any (Van/Sedan)";
	/**
	 * Remembers the user's own radio choice so hideVanRequestMessage can restore it after a forced
	 * switch to van.
	 */
	int lastSelectCabType = R.id.radio_button_any;
	RadioGroup radioGroupCabType = null;
InstantAutoComplete autoCompleteCallbackNumber = null;
	EditText editTextAlternateCell = null;
	EditText editTextCouponCode = null;
	EditText editTextDesiredCabNumber = null;
	EditText editTextDesiredDriverPhone = null;
	TextView tvAny, tvVan, tvNoVan, tvBlue, tvBlueVan;
	RadioButton rbAny, rbBlue, rbBlueVan, rbNoVan, rbVan;
	CardView cardBlueVan;
	LinearLayout layoutDesiredCab = null;
	LinearLayout layoutDesiredDriverPhone = null;
	/**
	 * Spinner positions 0 to 4 map to these counts; onItemSelected relies on this order.
	 */
	private static final String[] noOfTaxisList = { "1", "2", "3", "4", "5" };
	TextView tvDesiredCab;

	private Spinner noOfTaxisSpinner = null;
	private int noOfTaxis = 1;
	/**
	 * Pattern matches the order's date and time strings joined by a space, as in "h:mm a" giving
	 * "3:05 PM".
	 */
	private static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
	Gson gson;

	/**
	 * Set on the order by onClick and onResume; the Blue radio buttons set the second constant and
	 * the rest set the first, since cab type ids alone do not tell them apart.
	 */
	public enum CabServiceName {
		AmericanTaxi, AmericanBlue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		passengersTextView = (TextView) findViewById(R.id.text_view_num_passengers);

		Button nextButton = (Button) findViewById(R.id.button_next);
		nextButton.setOnClickListener(this);

		Button backButton = (Button) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);

		Button passengerMinusButton = (Button) findViewById(R.id.button_passenger_minus);
		passengerMinusButton.setOnClickListener(this);
		Button passengerPlusButton = (Button) findViewById(R.id.button_passenger_plus);
		passengerPlusButton.setOnClickListener(this);

		tvAny = findViewById(R.id.txt_rate_any);
		tvVan = findViewById(R.id.txt_rate_van);
		tvNoVan = findViewById(R.id.txt_rate_no_van);
		tvBlue = findViewById(R.id.txt_rate_blue);
		tvBlueVan = findViewById(R.id.txt_rate_blue_van);

		tvDesiredCab = findViewById(R.id.text_view_desired_cab);
		radioGroupCabType = findViewById(R.id.radio_group_cab_types);
		rbAny = findViewById(R.id.radio_button_any);
		rbNoVan = findViewById(R.id.radio_button_no_van);
		rbVan = findViewById(R.id.radio_button_van);
		rbBlue = findViewById(R.id.radio_button_blue);
		rbBlueVan = findViewById(R.id.radio_button_blue_van);
		cardBlueVan = findViewById(R.id.card_blue_van);
		editTextAlternateCell = (EditText) findViewById(R.id.edit_text_alternate_cell);
		editTextCouponCode = (EditText) findViewById(R.id.edit_text_coupon_code);
		editTextDesiredCabNumber = (EditText) findViewById(R.id.edit_text_desired_cab);
		editTextDesiredDriverPhone = (EditText) findViewById(R.id.edit_text_desired_driver_num);
		layoutDesiredCab = (LinearLayout) findViewById(R.id.layoutDesiredCab);
		layoutDesiredDriverPhone = (LinearLayout) findViewById(R.id.layoutDesiredDriverNumber);
		gson = new Gson();

		// Requests an estimate for each cab type up front; each reply fills its own rate label
		// through the callback in calculateRate.
		calculateRate("1", "7", false);
		calculateRate("1", "2", false);
		calculateRate("1", "6", false);
		calculateRate("17", "7", false);
		// Division "1" gets the Blue van card and its rate but no desired cab or driver fields;
		// division "2" gets the reverse, which matches validateCoupon sending only division "2"
		// through validateCabNumber.
		if (AppManager.customerInfo.getCustomerDivisionId().equalsIgnoreCase("1")) {
			cardBlueVan.setVisibility(View.VISIBLE);
			calculateRate("17", "2", true);
			layoutDesiredDriverPhone.setVisibility(View.GONE);
			layoutDesiredCab.setVisibility(View.GONE);
		} else if (AppManager.customerInfo.getCustomerDivisionId().equalsIgnoreCase("2")) {
			cardBlueVan.setVisibility(View.GONE);
			layoutDesiredDriverPhone.setVisibility(View.VISIBLE);
			layoutDesiredCab.setVisibility(View.VISIBLE);
		}
		rbAny.setOnClickListener(this);
		rbNoVan.setOnClickListener(this);
		rbVan.setOnClickListener(this);
		rbBlue.setOnClickListener(this);
		rbBlueVan.setOnClickListener(this);
		// Seeds the order with one taxi, matching the spinner's first position, before any
		// selection event fires.
		AppManager.order.setNumberOfTaxis("" + noOfTaxis);

		noOfTaxisSpinner = (Spinner) findViewById(R.id.spinner_no_of_taxis);
		ArrayAdapter<String> noOfTaxisAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				noOfTaxisList);
		noOfTaxisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		noOfTaxisSpinner.setAdapter(noOfTaxisAdapter);
		noOfTaxisSpinner.setOnItemSelectedListener(this);


		autoCompleteCallbackNumber = findViewById(R.id.auto_complete_text_view_number);
		// A threshold of 0 lets the contact list drop down even while the field is empty.
		autoCompleteCallbackNumber.setThreshold(0);
		autoCompleteCallbackNumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if ( autoCompleteCallbackNumber != null ) {
					// The dropdown is shown after a 100 ms delay and the touch is not consumed, so
					// the view still handles the tap normally.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							autoCompleteCallbackNumber.showDropDown();
						}
					}, 100);

				}

				return false;
			}
		});
		autoCompleteCallbackNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused) {

					if ( autoCompleteCallbackNumber != null ) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								autoCompleteCallbackNumber.showDropDown();
							}
						}, 100);

					}

				}
			}
		});


		autoCompleteCallbackNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears a previous validation error on the callback field.
				setErrorMessage(autoCompleteCallbackNumber, null, false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


	}
	/**
	 * The five buttons are unchecked by hand so that only the one checked next remains checked;
	 * onClick calls this before checking the tapped button.
	 */
	private void clearAllRadioButton(){
		try {
			rbAny.setChecked(false);
			rbNoVan.setChecked(false);
			rbVan.setChecked(false);
			rbBlue.setChecked(false);
			rbBlueVan.setChecked(false);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// An empty passenger count on the order falls back to "1", so the parse in
		// numberOfPassengers always has a number to read.
		if (!"".equals(AppManager.order.getNumPassengers())) {
			passengersTextView.setText(AppManager.order.getNumPassengers());
		} else {
			passengersTextView.setText("1");
		}
		// Called with 0 to re-apply the van rule for the restored count without changing it.
		numberOfPassengers(0);
		setErrorMessage(autoCompleteCallbackNumber, null, false);
		List<String> contactList = new ArrayList();

		for (CustomerContact cc : AppManager.customerContacts ){
			String contactType = cc.getContactTypeId();
			// Only contacts of type "1", "3" or "5" are offered, and duplicate numbers are added
			// once.
			if ( "1".equals(contactType) || "3".equals(contactType) || "5".equals(contactType) ) {
				if (!contactList.contains(cc.getData())) {
					contactList.add(cc.getData());
				}
			}
		}

		ArrayAdapter contactsAdapter = new ArrayAdapter(this, R.layout.view_contacts_layout,contactList);
		contactsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		autoCompleteCallbackNumber.setAdapter(contactsAdapter);


		// Set Recent callback number
		String recentCallback = retrieveCustomerRecentCallback();
		if (!"".equals(recentCallback)) {
			autoCompleteCallbackNumber.setText(recentCallback);
		} else if ("".equals(AppManager.order.getCallbackNumber())) {
			autoCompleteCallbackNumber.setText(AppManager.getCustomerDefaultCallback());
		} else {
			autoCompleteCallbackNumber.setText(AppManager.order.getCallbackNumber());
		}
		// Falls back to the first constant when the order holds neither service name, matching the
		// default "any" cab type.
		if(!(AppManager.order.getCabServiceName() == CabServiceName.AmericanTaxi ||	AppManager.order.getCabServiceName() == CabServiceName.AmericanBlue)) {
			// default per-set is Any
			AppManager.order.setCabServiceName(CabServiceName.AmericanTaxi);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(this, MainActivity.class);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		// Next starts the validation chain; the radio cases each record the choice, update cab
		// type id and name, and set the service name on the order.
		switch (view.getId()) {
		case R.id.button_next:
			validateCoupon();
			break;
		case R.id.button_back:
			showPreviousActivity();
			break;
		case R.id.button_passenger_minus:
			numberOfPassengers(-1);
			break;
		case R.id.button_passenger_plus:
			numberOfPassengers(1);
			break;
		case R.id.radio_button_any:
			clearAllRadioButton();
			rbAny.setChecked(true);
			lastSelectCabType = view.getId();
			setCabType(view.getId());
			AppManager.order.setCabServiceName(CabServiceName.AmericanTaxi);
			break;
		case R.id.radio_button_no_van:
			clearAllRadioButton();
			rbNoVan.setChecked(true);
			lastSelectCabType = view.getId();
			setCabType(view.getId());
			AppManager.order.setCabServiceName(CabServiceName.AmericanTaxi);
			break;
		case R.id.radio_button_van:
			clearAllRadioButton();
			rbVan.setChecked(true);
			lastSelectCabType = view.getId();
			setCabType(view.getId());
			AppManager.order.setCabServiceName(CabServiceName.AmericanTaxi);
			break;
		case R.id.radio_button_blue:
			clearAllRadioButton();
			rbBlue.setChecked(true);
			lastSelectCabType = view.getId();
			setCabType(view.getId());
			AppManager.order.setCabServiceName(CabServiceName.AmericanBlue);
			// Only warns here; the booking itself is blocked later when showOrderSummary repeats
			// this check.
			checkAmericanBlueDate(false);
			break;
		case R.id.radio_button_blue_van:
			clearAllRadioButton();
			rbBlueVan.setChecked(true);
			lastSelectCabType = view.getId();
			setCabType(view.getId());
			AppManager.order.setCabServiceName(CabServiceName.AmericanBlue);
			checkAmericanBlueDate(true);
			break;
		}
	}

	// Returns true when the order is booked far enough in advance, or when the date can't be checked
	private boolean checkAmericanBlueDate(boolean van) {
		boolean result = true;
		try {
			// Parsing or any other exception lands in the catch and leaves result true, so an
			// unreadable date never blocks the order.
			Date orderDate = dateTimeFormatter.parse(AppManager.order.getDate()+ " "+ AppManager.order.getTime());
			Date todayDate = Calendar.getInstance().getTime();
			long difference = orderDate.getTime() - todayDate.getTime();
			// Integer division truncates toward zero: an order 3 h 40 min ahead gives 3, which
			// passes the 2 hour rule but fails the 4 hour van rule; 1 h 59 min gives 1, and past
			// times give zero or less.
			int diffHours = (int) (difference/ (1000 * 60 * 60));
			if(van){
				if(diffHours >=4) return true;
				Toast.makeText(this, "American Blue Van order should be pre-booked 4 hrs in advance ", Toast.LENGTH_SHORT).show();
			}else{
				if(diffHours >=2) return true;
				Toast.makeText(this, "American Blue order should be pre-booked 2 hrs in advance ", Toast.LENGTH_SHORT).show();
			}
			result = false;

		} catch (Exception exc) {
			Logger.v("checkAmericanBlueDate", exc);
		}
		return result;
	}

	/**
	 * Entry point of the Next button; every path that succeeds ends in showOrderSummary, either
	 * directly or through validateCabNumber.
	 */
	private void validateCoupon() {
		try {
			final String couponCode = editTextCouponCode.getText().toString();
			// With no code entered nothing is sent and routing depends only on the customer
			// division.
			if (TextUtils.isEmpty(couponCode)) {
				if (AppManager.customerInfo.getCustomerDivisionId().equalsIgnoreCase("1")) {
					showOrderSummary();
				} else  if (AppManager.customerInfo.getCustomerDivisionId().equalsIgnoreCase("2")) {
					validateCabNumber();
				} else {
					showOrderSummary();
				}
				return;
			} else {
				// The code is URL-encoded and sent as a query fragment together with the fleet id.
				String parameter = "&cc=" + URLEncoder.encode(couponCode, "UTF-8");
				MessageManager.validateCoupon(parameter, AppManager.FLEET_ID, new Callback() {
					@Override
					public void onMessage(String message) {
						try {
							if (message != null && !TextUtils.isEmpty(message)) {
								// A reply starting with "ERROR" or equal to "CONNECTION ERROR"
								// marks the field and stops; a null or empty reply does nothing at
								// all.
								if (message.startsWith("ERROR") || message.equals("CONNECTION ERROR")) {
									editTextCouponCode.setError("Promo code not validated");
									return;
								} else {
									// Any other reply is taken as the coupon code id and stored on
									// the order before routing on.
									AppManager.order.setCouponCodeId(message);
									editTextCouponCode.setError(null);
									if (AppManager.customerInfo.getCustomerDivisionId().equalsIgnoreCase("1")) {
										showOrderSummary();
									} else if (AppManager.customerInfo.getCustomerDivisionId().equalsIgnoreCase("2")) {
										validateCabNumber();
									} else {
										showOrderSummary();
									}
								}
							}
						} catch (Exception e) {
							Log.e("validateCoupon", e.toString());
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e("Edittext-Coupon", e.toString());
		}
	}

	/**
	 * Checks a requested cab number and driver phone with the dispatch service; if both are blank
	 * it goes straight to the summary.
	 */
	private void validateCabNumber() {

		try {
			final String cabNumber = editTextDesiredCabNumber.getText().toString().trim();
			final String driverNumber = editTextDesiredDriverPhone.getText().toString().trim();
			String pickeCity = AppManager.order.getPickupCity();
			String dropCity = AppManager.order.getDestinationCity();


			// Blank is judged after trimming, so fields holding only spaces count as empty.
			if (TextUtils.isEmpty(cabNumber) && TextUtils.isEmpty(driverNumber) ) {
				showOrderSummary();
				return;
			} else {
				WebService webService = new WebService(this);
				// Builds the Authorization header sent with the request by
				// AppManager.getAuthHeader from the two credential strings.
				String authHeader = AppManager.getAuthHeader("YOUR_API_USER", "YOUR_API_PASSWORD");
				Map<String, String> map = new HashMap<>();
				// Each lookup key is sent only when its field is filled; the fleet id is always
				// sent.
				if (!cabNumber.isEmpty()) {
					map.put("cn", cabNumber);
				}
				if (!driverNumber.isEmpty()) {
					map.put("ph", driverNumber);
				}
				map.put("fleetId", AppManager.FLEET_ID);
				if (!pickeCity.isEmpty()) {
					// A city made only of digits is already a town id and is sent as is; any other
					// value is converted through AppManager.getTownId with the pickup state.
					if ( pickeCity.matches("[0-9]+") ) {
						map.put("pcity", pickeCity);
					} else {
						map.put("pcity", String.valueOf(AppManager.getTownId(pickeCity, AppManager.order.getPickupState())));
					}
				}
				if (!dropCity.isEmpty()) {
					if ( dropCity.matches("[0-9]+") ) {
						map.put("dcity", dropCity);
					} else {
						map.put("dcity", String.valueOf(AppManager.getTownId(dropCity, AppManager.order.getPickupState())));
					}
				}

				String url = "https://dispatch.example/AT/rest/mobile/app/order/request/cab/validate";
				webService.getMethod(url, map, authHeader, (error, result) -> {
					try {
						// A transport error only shows a toast and logs; the user stays on this
						// screen and the desired cab fields on the order are left as they were.
						if (error != null) {
							Toast.makeText(this, "Error validating cab", Toast.LENGTH_SHORT).show();
							Logger.e("CabValidationError", "Error: " + error.getLocalizedMessage());
						} else {
							ValidateCabResponse resObj = gson.fromJson(result, ValidateCabResponse.class);
							// On "success" the cab number, cab id and driver id returned by the
							// server replace what the user typed before moving on.
							if (resObj.getStatus().equalsIgnoreCase("success")) {
								AppManager.order.setDesiredCabNumber(resObj.getData().getCabNumber());
								AppManager.order.setDesiredCabId(resObj.getData().getCabId());
								AppManager.order.setDesiredDriverId(resObj.getData().getDriverId());
								showOrderSummary();
							} else if (resObj.getStatus().equalsIgnoreCase("error") || resObj.getStatus().equalsIgnoreCase("warn")) {
								// For "error" or "warn" the server message is shown; "Add Cab"
								// only closes the dialog so the user can edit the fields, while
								// "Skip" continues to the summary.
								final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
								alertDialog.setTitle("Error");
								alertDialog.setMessage(resObj.getMessage());
								alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Add Cab", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										alertDialog.cancel();
									} });
								alertDialog.setButton( android.app.AlertDialog.BUTTON_NEGATIVE, "Skip", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										alertDialog.cancel();
										showOrderSummary();
									} });
								alertDialog.show();
								// Clears any desired cab from an earlier successful check so that
								// skipping does not carry stale values forward; other statuses
								// change nothing.
								AppManager.order.setDesiredCabNumber("");
								AppManager.order.setDesiredCabId("");
								AppManager.order.setDesiredDriverId("");
							}
						}
					} catch (Exception exc) {
						Logger.e("", exc);
					}
				}, true);
			}

		} catch (Exception e) {
			Log.e("Edittext-Coupon", e.toString());

		}
	}

	/**
	 * Final gate before payment; each failing check returns early and leaves the user on this
	 * screen.
	 */
	private void showOrderSummary() {

		// Repeats the advance-booking check for the Blue types, van or not, so a date that became
		// too close after the radio tap still blocks the order.
		if (lastSelectCabType == R.id.radio_button_blue || lastSelectCabType == R.id.radio_button_blue_van) {
			if(!checkAmericanBlueDate(lastSelectCabType == R.id.radio_button_blue_van)){
				return;
			}
		}
		// Cab type id and name are written before the phone checks, so they reach the order even
		// when a phone check then fails.
		AppManager.order.setCabType(cabTypeId + "");
		AppManager.order.setCabTypeName(cabTypeName);

		String mainNumber = autoCompleteCallbackNumber.getText().toString();
		if ("".equals(mainNumber)) {
			String EMPTY_CALLBACK_NUMBER = getString(R.string.err_empty_callback_number);
			setErrorMessage(autoCompleteCallbackNumber, EMPTY_CALLBACK_NUMBER, true);
			return;
		}
		// The number is normalized first and the normalized form is both validated and stored.
		mainNumber = AppManager.normalizePhoneNumber(mainNumber);
		boolean showMessage = false;
		String errorMessage = "";
		if (!AppManager.validatePhoneNumber(mainNumber)) {
			errorMessage = getString(R.string.err_invalid_phone_number);
			showMessage = true;
		}
		if (showMessage) {
			setErrorMessage(autoCompleteCallbackNumber, errorMessage, true);
			return;
		}

		// The alternate cell number is optional: empty after normalizing skips validation,
		// anything else must pass the same phone check.
		String alternateCellNumber = AppManager.normalizePhoneNumber(editTextAlternateCell.getText().toString());

		if (!alternateCellNumber.equals("")) {
			if (!AppManager.validatePhoneNumber(alternateCellNumber)) {
				errorMessage = getString(R.string.err_invalid_phone_number);
				showMessage = true;
			}
		}
		if (showMessage) {
			setErrorMessage(editTextAlternateCell, errorMessage, true);
			return;
		}

		// Callback and alternate numbers are stored, and the callback saved as this customer's
		// recent one, only after every check has passed.
		AppManager.order.setCallbackNumber(mainNumber);
		writeCustomerRecentCallback(mainNumber);
		AppManager.order.setAlternateCellNumber(alternateCellNumber);
		UIHelper.startActivityBringToFront(this, HowToPayActivity.class);
	}

	private void showPreviousActivity() {
		super.onBackPressed();

	}

	/**
	 * Adjusts the passenger count by counter, which is -1, 0 or +1 from the callers; it runs on
	 * the UI thread because it reads and writes views.
	 */
	private void numberOfPassengers(final int counter) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				int numberOfPassengers = Integer.parseInt(passengersTextView.getText().toString().trim());

				numberOfPassengers += counter;




				// Results outside 1 to 5 are dropped without touching the label or the order, so
				// "5" plus one stays 5 and "1" minus one stays 1.
				if (numberOfPassengers < 1 || numberOfPassengers > 5) {
					return;
				}

				// Four or five passengers force the van type; three or fewer restore the user's
				// last choice.
				if(numberOfPassengers > 3) {
					showVanRequestMessage();
				}else{
					hideVanRequestMessage();
				}

				passengersTextView.setText("" + numberOfPassengers);
				AppManager.order.setNumPassengers("" + numberOfPassengers);
			}
		});

	}

	/**
	 * Shows the van notice, hides the empty-order panel, disables the non-van choices and checks
	 * van; lastSelectCabType is not changed, so the earlier choice can be restored.
	 */
	private void showVanRequestMessage() {

		TextView vanRequestMessage = (TextView) findViewById(R.id.text_view_van_request_message);
		vanRequestMessage.setVisibility(View.VISIBLE);

		TextView fleetCompositionChanged = (TextView) findViewById(R.id.text_view_fleet_composition_changed);
		fleetCompositionChanged.setVisibility(View.GONE);

		LinearLayout linearLayoutEmptyOrderDetail = (LinearLayout) findViewById(R.id.linear_layout_empty_order_detail);
		linearLayoutEmptyOrderDetail.setVisibility(View.GONE);
		rbAny.setEnabled(false);
		rbNoVan.setEnabled(false);
		rbBlue.setEnabled(false);
		// setCabType is called as well because RadioGroup.check does not run the onClick handlers
		// that normally update the cab type.
		radioGroupCabType.check(R.id.radio_button_van);
		setCabType(R.id.radio_button_van);
	}

	/**
	 * Reverses showVanRequestMessage, re-enabling the choices and re-applying lastSelectCabType to
	 * both the group and the cab type fields.
	 */
	private void hideVanRequestMessage() {

		TextView vanRequestMessage = (TextView) findViewById(R.id.text_view_van_request_message);
		vanRequestMessage.setVisibility(View.GONE);

		TextView fleetCompositionChanged = (TextView) findViewById(R.id.text_view_fleet_composition_changed);
		fleetCompositionChanged.setVisibility(View.GONE);

		LinearLayout linearLayoutEmptyOrderDetail = (LinearLayout) findViewById(R.id.linear_layout_empty_order_detail);
		linearLayoutEmptyOrderDetail.setVisibility(View.VISIBLE);
		rbAny.setEnabled(true);
		rbNoVan.setEnabled(true);
		rbBlue.setEnabled(true);
		radioGroupCabType.check(lastSelectCabType);
		setCabType(lastSelectCabType);
	}

	/**
	 * Maps a radio button id to an entry of the cab_types string array (indexes 0 to 4, so the
	 * array needs at least five) and a cab type id; an unknown id leaves both fields as they were.
	 */
	private void setCabType(int cabTypesRadioButtonId) {

		String[] cabTypes = getResources().getStringArray(R.array.cab_types);

		switch (cabTypesRadioButtonId) {
		case R.id.radio_button_any:
			cabTypeName = cabTypes[0].trim();
			cabTypeId = 7;
			break;

		case R.id.radio_button_no_van:
			cabTypeName = cabTypes[1].trim();
			cabTypeId = 6;
			break;
		case R.id.radio_button_van:
			cabTypeName = cabTypes[2].trim();
			cabTypeId = 2;
			break;
		// Blue shares id 7 with "any" and Blue van shares id 2 with van; only the name and the
		// CabServiceName on the order tell them apart.
		case R.id.radio_button_blue:
			cabTypeName = cabTypes[3].trim();
			cabTypeId = 7;
			break;
		case R.id.radio_button_blue_van:
			cabTypeName = cabTypes[4].trim();
			cabTypeId = 2;
			break;
		}
	}

	/**
	 * The recent callback is stored per customer under "callback" plus the customer id; an empty
	 * string means none saved.
	 */
	private String retrieveCustomerRecentCallback() {
		SharedPreferences settings = getSharedPreferences("recentcustomercallback", MODE_PRIVATE);
		return settings.getString("callback" + AppManager.customerInfo.getCustomerId(), "");
	}

	private void writeCustomerRecentCallback(String callback) {
		SharedPreferences customerPreference = getSharedPreferences("recentcustomercallback", MODE_PRIVATE);
		SharedPreferences.Editor editor = customerPreference.edit();
		// Stored trimmed; commit writes synchronously, so the value is on disk before
		// HowToPayActivity starts.
		editor.putString("callback" + AppManager.customerInfo.getCustomerId(), callback.trim());
		editor.commit();
	}

	/**
	 * Posts to the UI thread because it is also called from network callbacks; a null message
	 * clears the error shown on the field.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean isRequestFocus) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, isRequestFocus);
				}
			});

		} catch (Exception e) {
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// Position n selects n + 1 taxis, and the count is written to the order as a string.
			switch (pos) {
			case 0:
				noOfTaxis = 1;
				// Re-runs the passenger rule with no change after each taxi selection.
				numberOfPassengers(0);
				AppManager.order.setNumberOfTaxis("" + noOfTaxis);
				break;

			case 1:
				noOfTaxis = 2;
				numberOfPassengers(0);
				AppManager.order.setNumberOfTaxis("" + noOfTaxis);

				break;

			case 2:
				noOfTaxis = 3;
				numberOfPassengers(0);
				AppManager.order.setNumberOfTaxis("" + noOfTaxis);

				break;
			case 3:
				noOfTaxis = 4;
				numberOfPassengers(0);
				AppManager.order.setNumberOfTaxis("" + noOfTaxis);

				break;
			case 4:
				noOfTaxis = 5;
				numberOfPassengers(0);
				AppManager.order.setNumberOfTaxis("" + noOfTaxis);

				break;

			}
		} catch (Exception e) {
			Log.e("onItemSelected", e.toString());
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	private boolean checkTaxis(int passenger) {
		if (passenger / noOfTaxis > 3)
			return true;
		else
			return false;
	}

	/**
	 * Requests one rate estimate and puts the reply text into the rate label picked by fleetID,
	 * cabTypeId and the van flag; an encoding failure returns null without sending.
	 */
	private String calculateRate(String fleetID, String cabTypeId, boolean isBlueVanSelected) {
		StringBuilder getRateParamBuilder = new StringBuilder();
		String txtRateAny[] = {""};
		try {
			// Immediate orders send a flag; scheduled ones send the pickup time reformatted, so
			// "3:05 PM" becomes "15:05:00" after the date part.
			if (AppManager.order.isImmediate()) {
				getRateParamBuilder.append("&isImmi=Y");
			} else {
				SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat hf = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
				try {
					String date = dtFormat.format(hf.parse(AppManager.order.getDate() + " " + AppManager.order.getTime()));
					getRateParamBuilder.append("&pickupDate="+ URLEncoder.encode(date, "UTF-8"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// A common place id takes priority over a public place id, and at most one of them is
			// sent for each end of the trip.
			if (!"".equals(AppManager.order.getPickupCommonPlaceId())) {
				getRateParamBuilder.append("&pcpid=" + URLEncoder.encode(AppManager.order.getPickupCommonPlaceId(), "UTF-8"));
			} else if (!"".equals(AppManager.order.getPickupPublicPlaceId())) {
				getRateParamBuilder.append("&ppid=" + URLEncoder.encode(AppManager.order.getPickupPublicPlaceId(), "UTF-8"));
			}
			getRateParamBuilder.append("&padd=" + URLEncoder.encode(AppManager.order.getPickupAddress(), "UTF-8"));
			getRateParamBuilder.append("&pcity=" + URLEncoder.encode(AppManager.order.getPickupCity(), "UTF-8"));
			getRateParamBuilder.append("&pstate=" + URLEncoder.encode(AppManager.order.getPickupState(), "UTF-8"));
			if (!"".equals(AppManager.order.getDestCommonPlaceId())) {
				getRateParamBuilder.append("&dcpid=" + URLEncoder.encode(AppManager.order.getDestCommonPlaceId(), "UTF-8"));
			} else if (!"".equals(AppManager.order.getDestinationPublicPlaceId())) {
				getRateParamBuilder.append("&dpid=" + URLEncoder.encode(AppManager.order.getDestinationPublicPlaceId(), "UTF-8"));
			}
			getRateParamBuilder.append("&dadd=" + URLEncoder.encode(AppManager.order.getDropoffAddress(), "UTF-8"))
					.append("&dcity=" + URLEncoder.encode(AppManager.order.getDestinationCity(), "UTF-8"))
					.append("&dstate=" + URLEncoder.encode(AppManager.order.getDestinationState(), "UTF-8")).append("&numPassengers=" + URLEncoder.encode(AppManager.order.getNumPassengers(), "UTF-8"))
					.append("&numCabsRequired=" + URLEncoder.encode(AppManager.order.getNumberOfTaxis(), "UTF-8"))
					.append("&cabType=" + URLEncoder.encode(cabTypeId, "UTF-8"))
					.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId(), "UTF-8"))
					.append("&tip=" + URLEncoder.encode(AppManager.order.getTip(), "UTF-8"))
					.append("&ccid=" + URLEncoder.encode(AppManager.order.getCouponCodeId(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		MessageManager.getEstimateRate(getRateParamBuilder.toString(), fleetID, new Callback() {

			@Override
			public void onMessage(String message) {
	// A null, blank, "ERROR"-prefixed or "CONNECTION ERROR" reply is only logged and leaves the
	// labels unchanged.
	if (message != null && !message.startsWith("ERROR") && !message.equals("CONNECTION ERROR") && !"".equals(message.trim())) {
					String estimatedRate = "";
					// Replies with a guaranteed-rate label have their label words, "+" and colons
					// stripped; other replies keep only the text before the first "(", so "12.50
					// (est)" shows "12.50 ".
					if (message.startsWith("Guaranteed") || message.startsWith("Rate1")) {
						// guaranteed rate
						estimatedRate = message.replace("Guaranteed Customer Rate", "").replace("Extras", "").replace("+", "").replace("Rate1:", "").replace(":", "");
					} else {
						estimatedRate = message.split("\\(")[0];
					}
					// Fleet "1" replies go to the any, van or no-van label by cab type id; fleet
					// "17" replies go to the Blue van label when the flag is set and to the Blue
					// label otherwise.
					if (fleetID.equalsIgnoreCase("1")) {
						if (cabTypeId.equalsIgnoreCase("7")) {
							tvAny.setText(estimatedRate);
						} else if (cabTypeId.equalsIgnoreCase("2")) {
							tvVan.setText(estimatedRate);
						} else if (cabTypeId.equalsIgnoreCase("6")) {
							tvNoVan.setText(estimatedRate);
						}
					} else if (fleetID.equalsIgnoreCase("17")) {
						if (isBlueVanSelected) {
							tvBlueVan.setText(estimatedRate);
						} else {
							tvBlue.setText(estimatedRate);
						}

					}
					txtRateAny[0] = estimatedRate;

				} else {
					Log.d("getEstimatedRate", "Failed to find Rate: " + message);
				}

			}
		});
		return txtRateAny[0];
	}
}
