/*
 * Collects airline, flight number, luggage choice and arrival date and time for a later airport
 * pickup, then hands them to the shared order in AppManager. onCreate wires the views and
 * listeners, and onResume rebuilds the airline suggestions and prefills every field from
 * AppManager.order, or from AppManager.editOrder when editing. Pressing OK runs a luggage check,
 * then showDropOffScreen, then verifyFlightInformation with its asynchronous MessageManager
 * callback, and ends in showDropoffActivity. The date and time fields on the activity hold the
 * accepted arrival values. The pickers reject any pick more than two minutes in the past.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.databeans.Pattern;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.common.base.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AirportReadyToGoMessageTaxiLaterActivity extends AppCompatActivity implements OnClickListener, OnItemSelectedListener,TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

	EditText editTextFlightNumber = null;
	EditText editTextAirline = null;
	ArrayAdapter<String> arrayAdapterAirline = null;
	ListView listViewAirlines = null;
	LinearLayout linearLayout = null;
	/**
	 * Spinner positions map to luggage codes in onItemSelected and onResume: 0 means none chosen,
	 * 1 means "Y" and 2 means "N".
	 */
	private static final String[] checkinBagList = { "Please Select", "Checked Luggage", "Carry On" };
	Spinner checkinBag = null;
	String airline = "", flightNumber = "";
	/**
	 * checkinBagStr stays null until a luggage option is chosen; isCheckinBagSelected and
	 * showDropoffActivity rely on that null.
	 */
	private String checkinBagStr = null, TAG = "AirportReadyToGoMessageTaxiLaterActivity : ";
	EditText editTextFlightArrivalTime = null;
	EditText editTextFlightArrivalDate = null;

	TimePickerDialog timePicker = null;
	DatePickerDialog datePicker = null;
	/**
	 * Static, so its pattern is shared across instances; onDateSet and onTimeSet switch it to
	 * "yyyy-MM-dd hh:mm a", so every date-only use calls applyPattern first.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a", Locale.US);

	/**
	 * Accepted arrival date as "yyyy-MM-dd"; onTimeSet combines the new time with it, and
	 * showDropoffActivity stores it in the order.
	 */
	private String date = null;
	/**
	 * Accepted arrival time in "h:mm a" or "hh:mm a" form; onDateSet combines the new date with
	 * it.
	 */
	private String time = null;
	/**
	 * Toggles on each rejected pick: the first past pick shows the alert and sets it true, and the
	 * next one only resets it to false. Alerts therefore appear on alternate rejections.
	 */
	private Boolean alertIsVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airport_ready_to_go_message_taxi_later);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);        

		editTextFlightNumber = (EditText) findViewById(R.id.edit_text_flight);
		Button buttonOk = (Button) findViewById(R.id.button_ok_ready_to_go);
		buttonOk.setOnClickListener(this);
		Button buttonBack  = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		editTextAirline = (EditText) findViewById(R.id.edit_text_airline);
		editTextFlightArrivalDate = (EditText) findViewById(R.id.edit_text_arrival_date);
		editTextFlightArrivalTime = (EditText) findViewById(R.id.edit_text_arrival_time);
		listViewAirlines = (ListView) findViewById(R.id.list_view_airlines);
		linearLayout = (LinearLayout) findViewById(R.id.linear_layout_fligt_info);
		checkinBag = (Spinner) findViewById(R.id.spinner_bag_check_in);


		// Division "1" hides the luggage row, and onClick skips the luggage requirement for the
		// same division.
		if(AppManager.customerInfo.getCustomerDivisionId().equalsIgnoreCase("1")){
			LinearLayout checkinLuggageLayout=(LinearLayout)findViewById(R.id.layout_checkin_luggage);
			checkinLuggageLayout.setVisibility(View.GONE);
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, checkinBagList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		checkinBag.setAdapter(dataAdapter);
		checkinBag.setOnItemSelectedListener(this);

		editTextFlightNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Returning false below lets the default Done handling run after the keyboard
                    // is hidden.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
				return false;
			}
		});

		editTextAirline.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Next from the airline field closes the suggestion list and moves straight to the
				// flight number.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					hideAirlineList();
					editTextFlightNumber.requestFocus();
				}
				return false;
			}
		});

		editTextAirline.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideAirlineList();
				}
			}
		});

		editTextAirline.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-null text filters the suggestions. The block below also filters, but
				// only while the airline field has focus.
				if(s != null && arrayAdapterAirline != null){
					arrayAdapterAirline.getFilter().filter(s.toString()); 
				}
				try {
					if (editTextAirline.isFocused() && arrayAdapterAirline != null) {
						// At least one character shows the list, and empty text hides it.
						// Exceptions here are ignored, so typing never crashes the screen.
						if (s.length() >= 1) {
							showAirlineList();
							arrayAdapterAirline.getFilter().filter(s);
						} else if (s.length() == 0) {
							hideAirlineList();
						}
					}
				} catch (Exception exception) {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		listViewAirlines.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Focus moves away before setText, so the text watcher sees the airline field
				// unfocused and does not reopen the list.
				editTextFlightNumber.requestFocus();
				// Assumes each row of view_contacts_layout is itself a TextView.
				String selectedAirline = ((TextView) v).getText().toString();
				editTextAirline.setText(selectedAirline);
				hideAirlineList();
			}
		});

		// TYPE_NULL keeps the soft keyboard away; focusing these fields opens the pickers instead.
		editTextFlightArrivalDate.setInputType(InputType.TYPE_NULL);
		editTextFlightArrivalTime.setInputType(InputType.TYPE_NULL);

		editTextFlightArrivalTime.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					try {
						showTimePickerDialog(v);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});

		editTextFlightArrivalDate.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					try {
						showDatePickerDialog(v);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private void showAirlineList() {
		// The flight info block and the suggestion list swap visibility, so the list takes the
		// block's space while shown.
		linearLayout.setVisibility(View.GONE);
		listViewAirlines.setVisibility(View.VISIBLE);
	}

	private void hideAirlineList() {
		linearLayout.setVisibility(View.VISIBLE);
		listViewAirlines.setVisibility(View.GONE);
	}

	/**
	 * Seeds the date picker from the field text. Text that does not parse shows an alert and
	 * resets both fields through setCurrentDateTime.
	 */
	public void showDatePickerDialog(View v) throws ParseException {

		Calendar newCalendar =Calendar.getInstance();
		Date selectedDt = null;
		String fDate = editTextFlightArrivalDate.getText().toString();

		try{
			// Required because onDateSet or onTimeSet may have left the shared formatter on the
			// longer date-time pattern.
			dateFormatter.applyPattern("yyyy-MM-dd");
			selectedDt = dateFormatter.parse(fDate);
		}catch(Exception ex){
			UIHelper.showAlert(this, "Error:", "Invalid Date Format\nPlease enter date in format yyyy-MM-dd");  
			runOnUiThread(new Runnable() {
				@Override public void run() {
					setCurrentDateTime();
				}
			});            
			return;
		}

		newCalendar.setTime(selectedDt);
		int mYear = newCalendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so March yields 2, which is the form DatePickerDialog
		// expects.
		int mMonth = newCalendar.get(Calendar.MONTH);
		int mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

		datePicker = new DatePickerDialog(this, this, mYear, mMonth, mDay);
		datePicker.show(); 

	}

	/**
	 * Parses the "h:mm a" text into a Date on the epoch day; only its hour and minute are used.
	 */
	public void showTimePickerDialog(View v) throws ParseException {

		Calendar newCalendar =Calendar.getInstance(); 
		Date selectedDt = null;
		String fTime = editTextFlightArrivalTime.getText().toString();
		try{
			selectedDt = timeFormatter.parse(fTime); 
		}catch(Exception ex){
			UIHelper.showAlert(this, "Error:", "Invalid Date Format\nPlease enter time in format h:mm a");
			runOnUiThread(new Runnable() {
				@Override public void run() {
					setCurrentDateTime();
				}
			});            
			return;
		}

		newCalendar.setTime(selectedDt);
		// HOUR_OF_DAY gives the 24-hour value, so "1:05 PM" yields 13 and 5; the picker itself
		// shows 12-hour mode because of the false flag.
		int hours = newCalendar.get(Calendar.HOUR_OF_DAY); 
		int minuts = newCalendar.get(Calendar.MINUTE);

		timePicker = new TimePickerDialog(this, this, hours, minuts, false);
		timePicker.show(); 

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Builds a new suggestions adapter from AppManager.airlines on every resume.
		fillAirlineList();

		String airlineStr = null;
		String flightNumberStr = null;
		String isCheckInBagStr = null;

		if (AppManager.isEditPickup) {
			airlineStr = AppManager.editOrder.getAirline();
			flightNumberStr = AppManager.editOrder.getFlightNumber();
			isCheckInBagStr = AppManager.editOrder.getLuggage();
		} else {
			airlineStr = AppManager.order.getAirline();
			flightNumberStr = AppManager.order.getFlightNumber();
			isCheckInBagStr = AppManager.order.getLuggage();
		}

		// Any airline other than "" moves focus to the flight number, including a null airline.
		if (!"".equals(airlineStr)) {
			editTextFlightNumber.requestFocus();
		}


		editTextAirline.setText(airlineStr);
		editTextFlightNumber.setText(flightNumberStr);

		// The stored luggage value must be non-null here. "Y" selects position 1, "N" selects
		// position 2, and anything else clears the choice; AppManager.isLuggageChecked mirrors the
		// result.
		if (isCheckInBagStr.equals("Y")) {
			checkinBagStr = "Y";
			checkinBag.setSelection(1);
			AppManager.isLuggageChecked = true;
		} else if (isCheckInBagStr.equals("N")) {
			checkinBagStr = "N";
			checkinBag.setSelection(2);
			AppManager.isLuggageChecked = false;
		} else {
			checkinBagStr = null;
			checkinBag.setSelection(0);
			AppManager.isLuggageChecked = false;
		}

		// Runs on every resume, so the date and time fields return to the order's values, or to
		// now, each time the screen comes back.
		setCurrentDateTime();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes up to the parent activity, and the nav item brings MainActivity to the front.
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			case R.id.item_nav_home:
				UIHelper.startActivityBringToFront(this, MainActivity.class);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.button_back:
				moveToPreviousScreen();
				break;
			case R.id.button_ok_ready_to_go:
				// Division "1" proceeds without a luggage choice; any other division needs one, or
				// else it gets a toast and focus moves to the spinner.
				if(AppManager.customerInfo.getCustomerDivisionId().equalsIgnoreCase("1"))
					showDropOffScreen();
				else if (isCheckinBagSelected()) 
					showDropOffScreen();
				else {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
					checkinBag.requestFocus();
					UIHelper.displayToast("Please select luggage option", this, layout, Toast.LENGTH_SHORT);    
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The adapter is stored before the UI runnable runs, so the text watcher can filter it
	 * straight away. Failures leave the previous adapter in place silently.
	 */
	private void fillAirlineList() {
		try {
			List<String> airlineList = AppManager.airlines;
			arrayAdapterAirline = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, airlineList);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listViewAirlines.removeAllViewsInLayout();
					listViewAirlines.setAdapter(arrayAdapterAirline);
				}
			});
		} catch (Exception exception) {

		}
	}

	/**
	 * Reads both fields into airline and flightNumber, which showDropoffActivity later writes to
	 * the order. If either is empty, a dialog lets the user continue unverified with NEXT or
	 * return to the form. If both are present, they are checked against the patterns before
	 * verification.
	 */
	private void showDropOffScreen() {
		try {
			airline = editTextAirline.getText().toString();
			flightNumber = editTextFlightNumber.getText().toString();

			Boolean isInputValid = true;
			if (airline == null || "".equals(airline)) {
				isInputValid = false;
			}
			if (flightNumber == null || "".equals(flightNumber)) {
				isInputValid = false;
			}

			if (!isInputValid) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Airline Information");
				String message = "Flight information is <b><font color=\"red\">NOT REQUIRED</font></b>, but is <b><font color=\"red\">VERY HELPFUL</font></b> to us, so that we are better able to ensure faster pickup at the airport.";
				builder.setMessage(Html.fromHtml(message));
				builder.setPositiveButton("NEXT", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showDropoffActivity();
					}
				});

				builder.setNegativeButton("Enter Flight Info", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.show();

			} else {

				boolean isValid = true;

				// Pattern here is the app's own databean, not java.util.regex; its toString values
				// are used as regex strings.
				String flightNumberRegex = Pattern.Number_Pattern.toString();
				String airlineRegex = Pattern.Text_Pattern.toString();

				if (!TextUtils.isEmpty(flightNumber) && !flightNumber.matches(flightNumberRegex)) {
					isValid = false;
					setErrorMessage(editTextFlightNumber, "Please use only digits for flight number", true);
				}
				if (!TextUtils.isEmpty(airline) && !airline.matches(airlineRegex)) {
					isValid = false;
					setErrorMessage(editTextAirline, "Please use only valid characters", true);
				}
				// Both fields can be flagged in one pass, and verification runs only when neither
				// fails.
				if (isValid) {
					verifyFlightInformation(airline, flightNumber);
				}
			}
		} catch (Exception ex) {
			Log.v(TAG, ex.toString());
		}
	}

	/**
	 * Uses the order's stored date and time when they are not "", and otherwise uses now,
	 * formatted as "yyyy-MM-dd" and "h:mm a".
	 */
	private void setCurrentDateTime() {
		if(!"".equals(AppManager.order.getDate())){
			date = AppManager.order.getDate();
		}else{
			dateFormatter.applyPattern("yyyy-MM-dd");
			date = dateFormatter.format(new Date());
		}
		if(!"".equals(AppManager.order.getTime())){
			time = AppManager.order.getTime();
		}else{
			time = timeFormatter.format(new Date());
		}
		editTextFlightArrivalDate.setText(date); 
		editTextFlightArrivalTime.setText(time);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		// The picker's month is zero-based; adding one and padding turns month 2 and day 5 into
		// "-03-05".
		monthOfYear = monthOfYear+1;

		String month=(monthOfYear<10?"0"+monthOfYear:monthOfYear+"");
		String day=(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth+"");
		String selectedDate = year+"-"+month+"-"+day ;

		// The parse pattern has "hh", but SimpleDateFormat parsing ignores the letter count
		// between separators, so a stored "9:07 AM" still parses.
		dateFormatter.applyPattern("yyyy-MM-dd hh:mm a");

		try{
			// An unparseable combination returns silently, and the field keeps its previous date.
			Date pickUpDateTime = dateFormatter.parse(selectedDate+" "+time);

			// allows two minutes of slack before the pickup counts as past
			if(pickUpDateTime.compareTo(new Date(System.currentTimeMillis() - 120000L))<0){
				if (!alertIsVisible){
					alertIsVisible = true;
					UIHelper.showAlert(this, "Error:", "Pickup Time Must Be in The Future. ");
				}else{
					alertIsVisible = false;
				} 
				return;
			}
		}catch(Exception ex){
			return;
		}

		// Only accepted dates reach the field and the date used by onTimeSet and
		// showDropoffActivity.
		date = selectedDate;
		setDate(date);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		String minu = "";
		// Pads single-digit minutes, so 7 becomes "07".
		if(minute<10)
			minu="0"+minute;
		else
			minu=""+minute;

		String selectedTime = "";
		// Converts the picker's 24-hour value to the "hh:mm a" form parsed below: 13:05 gives
		// "01:05 PM", 12:30 gives "12:30 PM", 9:07 gives "09:07 AM", and 0:15 gives "12:15 AM".
		if(hourOfDay > 12) {
			int hr = hourOfDay-12;
			selectedTime = (hr<10?"0"+hr:""+hr)+":"+minu+" PM";
		}else if(hourOfDay == 12)
			selectedTime = (12+":"+minu)+" PM";
		else if(hourOfDay == 0)
			selectedTime = (12+":"+minu)+" AM";
		else if(hourOfDay < 12)
			selectedTime = (hourOfDay<10?"0"+hourOfDay:""+hourOfDay)+":"+minu+" AM";

		dateFormatter.applyPattern("yyyy-MM-dd hh:mm a");

		try{
			// The new time is checked together with the currently accepted date; past picks are
			// rejected just as in onDateSet.
			Date pickUpDateTime = dateFormatter.parse(date+" "+selectedTime);

			if(pickUpDateTime.compareTo(new Date(System.currentTimeMillis() - 120000L))<0){
				if (!alertIsVisible){
					alertIsVisible = true;
					UIHelper.showAlert(this, "Error:", "Pickup Time Must Be in The Future. ");
				}else{
					alertIsVisible = false;
				} 
				return;
			}
		}catch(Exception ex){
			return;
		}

		// Only accepted times update the field and the time used by onDateSet and
		// showDropoffActivity.
		time = selectedTime;
		setTime(selectedTime);    
	}

	private void setDate(final String date) {
		// runOnUiThread runs at once when already on the UI thread, and otherwise posts the
		// update.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editTextFlightArrivalDate.setText(date);
			}
		});
	}

	private void setTime(final String time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editTextFlightArrivalTime.setText(time);
			}
		});
	}

	/**
	 * Converts the field text to "yyyy-MM-dd" and 24-hour "HH:mm", so "1:05 PM" becomes "13:05",
	 * and sends it with airline, flight and airport code. The callback continues directly when the
	 * reply is empty, offers a choice on "NOT FOUND", and offers a suggested pickup time when one
	 * is given. Any other reply only dismisses the progress dialog.
	 */
	private void verifyFlightInformation(final String airlineStr, final String flight) {
		try{
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
			final Date flightDate = dateFormatter.parse(editTextFlightArrivalDate.getText().toString());
			final Date flightTime = new SimpleDateFormat("hh:mm a", Locale.US).parse(editTextFlightArrivalTime.getText().toString());

			String dateStr = dateFormatter.format(flightDate);
			String timeStr = timeFormatter.format(flightTime);


			// Cancelable, so the user can back out; the callback dismisses it before acting on the
			// reply.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Flight Info Verification");
			progressDialog.setCancelable(true);
			progressDialog.show();

			String pickupAirportCode = "";

			// Two pickup city ids map to airport codes; any other city sends an empty code.
			if ("1179".equals(AppManager.order.getPickupCity())){
				pickupAirportCode = "MDW";
			}else if("1156".equals(AppManager.order.getPickupCity())){
				pickupAirportCode = "ORD";
			}

			String fleetId = AppManager.FLEET_ID;

			MessageManager.verifyFlightInformation(dateStr, timeStr, airlineStr, flight, pickupAirportCode, fleetId, new Callback() {

				@Override
				public void onMessage(final String msg) {
					try {
						progressDialog.dismiss();

						if (msg == null || msg.isEmpty()) {
							showDropoffActivity();
						} else if (msg.equals("NOT FOUND")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(AirportReadyToGoMessageTaxiLaterActivity.this);
							builder.setTitle("Flight Information Not Found");
							String message = "Could not verify flight number and airline name, please check your flight information";
							builder.setMessage(Html.fromHtml(message));
							builder.setPositiveButton("Change Information", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});

							builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									showDropoffActivity();
								}
							});
							builder.show();

						} else if (msg.startsWith("Suggested Pickup Time")) {
							// Strips the prefix and reparses "yyyy-MM-dd hh:mm:ss", then shows the
							// result as "yyyy-MM-dd hh:mm a".
							String pickupTimeStr = msg.replace("Suggested Pickup Time is ", "");
							SimpleDateFormat pickupDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

							Date suggestedPickupDateTime = pickupDateTimeFormatter.parse(pickupTimeStr);
							SimpleDateFormat outPickupTimeFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
							final String pickupTime = outPickupTimeFormatter.format(suggestedPickupDateTime);

							AlertDialog.Builder builder = new AlertDialog.Builder(AirportReadyToGoMessageTaxiLaterActivity.this);
							builder.setTitle("Flight Information Verified");
							String message = "Flight information is <b><font color=\"red\">verified</font></b>, for better service we have a suggested pickup time for you. <b><font color=\"red\"> Suggested Pickup Time is " + pickupTime
									+ "</font></b>.It will ensure faster pickup at the airport.";
							builder.setMessage(Html.fromHtml(message));
							builder.setPositiveButton("Change Time", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Adopts the suggestion into date and time, which
									// showDropoffActivity then writes as the order's flight
									// arrival date and time, replacing the two values set just
									// before it. The on-screen fields are not updated.
									try {
										SimpleDateFormat pickupDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
										SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
										SimpleDateFormat outPickupTimeFormatter = new SimpleDateFormat("h:mm a", Locale.US);

										String pickupTimeStr = msg.replace("Suggested Pickup Time is ", "");

										Date suggestedPickupDateTime = pickupDateTimeFormatter.parse(pickupTimeStr);
										date = dateFormatter.format(suggestedPickupDateTime);
										time = outPickupTimeFormatter.format(suggestedPickupDateTime);
										AppManager.order.setFlightArrivalDate(pickupTime);
										AppManager.order.setFlightArrivalTime(timeStr);
										showDropoffActivity();
									} catch (Exception e) {
										Logger.e(TAG, e.toString());
									}

								}
							});

							// Keeps the user's own date and time.
							builder.setNegativeButton("Do not change Time", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									showDropoffActivity();
								}
							});
							builder.show();

						}
					}catch (Exception e) {
						Logger.e(TAG, e.toString());
					}
				}
			});
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
	}

	/**
	 * Relies on showDropOffScreen having filled airline and flightNumber. Luggage is written only
	 * when chosen, so an earlier value survives otherwise. Editing updates editOrder too and goes
	 * to EditOrderActivity; a return ride goes to the summary, and any other case goes to drop-off
	 * selection.
	 */
	private void showDropoffActivity() {
		AppManager.order.setAirline(airline);
		AppManager.order.setFlightNumber(flightNumber);

		if (isCheckinBagSelected()) {
			AppManager.order.setLuggage(checkinBagStr);
		}

		if (AppManager.isEditPickup) {
			AppManager.editOrder.setAirline(airline);
			AppManager.editOrder.setFlightNumber(flightNumber);
			if (isCheckinBagSelected()) {
				AppManager.editOrder.setLuggage(checkinBagStr);
			}

			UIHelper.startActivityBringToFront(this, EditOrderActivity.class);

		} else if (AppManager.airportReturnRide){
			UIHelper.startActivityBringToFront(this, OrderSummaryActivity.class); 			
		} else {

			UIHelper.startActivityBringToFront(this, SelectDropoffActivity.class);
		}

		// Arrival date and time are stored after the next screen is started, from the accepted
		// values rather than the field text.
		AppManager.order.setFlightArrivalDate(date);
		AppManager.order.setFlightArrivalTime(time);

	}

	private void moveToPreviousScreen() {
		// The Back button behaves exactly like the system back action.
		super.onBackPressed();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Keeps checkinBagStr and AppManager.isLuggageChecked in step with the spinner, using the
		// same position mapping as onResume.
		switch (position) {
			case 0:
				checkinBagStr = null;
				AppManager.isLuggageChecked = false;
				break;
			case 1:
				checkinBagStr = "Y";
				AppManager.isLuggageChecked = true;
				break;
			case 2:
				checkinBagStr = "N";
				AppManager.isLuggageChecked = false;
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private boolean isCheckinBagSelected() {
		// True for "Y" or "N"; false while no option is chosen.
		if (!Strings.isNullOrEmpty(checkinBagStr)) {
			return true;
		} else {
			return false;
		}
	}

	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		try {
			// Posts the error display to the UI thread; any exception while posting is ignored.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				}
			});

		} catch (Exception ex) {

		}
	}

}
