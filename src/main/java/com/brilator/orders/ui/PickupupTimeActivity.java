/*
 * Collects a pickup date and time into two read-only fields and stores them as text on the shared
 * AppManager.order. Focusing a field opens a picker seeded from that field's text. The picker
 * callbacks join the new part with the other stored part and reject moments more than two minutes
 * in the past. On resume, the fields are reseeded from the order's flight arrival or from now; for
 * airport return rides the old pickup may first become the dropoff. Next stores both strings and
 * routes by delivery and return-ride flags.
 */
package com.brilator.orders.ui;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Collect pick up date/time for order.
 */
public class PickupupTimeActivity extends AppCompatActivity implements OnClickListener,
		OnTimeSetListener, OnDateSetListener {

	/**
	 * Shared static formatter whose pattern is switched between "yyyy-MM-dd" and "yyyy-MM-dd hh:mm
	 * a", so each use applies the pattern it needs first.
	 */
	private static SimpleDateFormat dateFormatter =
			new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static SimpleDateFormat timeFormatter =
			new SimpleDateFormat("h:mm a", Locale.US);
	TimePickerDialog timePicker = null; 
	DatePickerDialog datePicker = null;
	/**
	 * date and time hold the last seeded or accepted text; each picker callback checks its new
	 * part against the other one.
	 */
	private String date = null;
	private String time = null;
	EditText editTextPickupTime = null;
	EditText editTextPickupDate = null;
	/**
	 * Toggles on each rejected pick: the first shows an alert and sets true, the next flips back
	 * to false silently, the third alerts again.
	 */
	private Boolean alertIsVisible = Boolean.FALSE;
	private LinearLayout parent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickupup_time);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		((Button)findViewById(R.id.button_back)).setOnClickListener(this);
		((Button)findViewById(R.id.button_next)).setOnClickListener(this);		
		parent = (LinearLayout) findViewById(R.id.parent_linear_layout);		
		// Focus goes to the parent layout because a date or time field gaining focus opens its
		// picker.
		requestParentFocus();
		editTextPickupTime = (EditText) findViewById(R.id.edit_text_pickup_time);
		editTextPickupDate = (EditText) findViewById(R.id.edit_text_pickup_date);
		// TYPE_NULL stops the soft keyboard from editing, so text comes only from the pickers and
		// setCurrentDateTime.
		editTextPickupDate.setInputType(InputType.TYPE_NULL);
		editTextPickupTime.setInputType(InputType.TYPE_NULL);
		
		// Only a gain of focus opens the picker, so tapping a field that already has focus does
		// not reopen it.
		editTextPickupTime.setOnFocusChangeListener(new OnFocusChangeListener() {		    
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

		editTextPickupDate.setOnFocusChangeListener(new OnFocusChangeListener() {		    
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

	@Override
	public void onResume() {
		super.onResume();

		// For return rides, the edit flags and editOrder are cleared. The setPickupAsDrop flag is
		// consumed before the swap, so a later resume does not swap again. The swapped order is
		// taken before resetOrder and put back after it.
		if (AppManager.airportReturnRide) {
			AppManager.showNote = Boolean.FALSE;
			AppManager.isEditDropoff = false;
			AppManager.isEditPickup = false;
			AppManager.editOrder = new Order();
			if(AppManager.setPickupAsDrop) {
				AppManager.setPickupAsDrop = false;
				Order order = setPickupAsDropoff();
				AppManager.resetOrder();
				AppManager.order = order;
			}
		}
		resetErrors();
		// Runs on every resume, so earlier picks are replaced by the seeded values.
		setCurrentDateTime();
	}

	/**
	 * Mutates AppManager.order in place: pickup values move into the destination and dropoff
	 * fields, then every pickup field is blanked to "", and the same object is returned.
	 */
	private Order setPickupAsDropoff() {
		Order order = AppManager.order;
		order.setDestCommonPlaceId(order.getPickupCommonPlaceId());
		order.setDestinationCity(order.getPickupCity());
		order.setDestinationPublicPlaceId(order.getPickupPublicPlaceId());
		order.setDestinationState(order.getPickupState());
		order.setDestinationStreet1(order.getPickupStreet1());
		order.setDestinationStreet2(order.getPickupStreet2());
		order.setDropoffAddress(order.getPickupAddress());
		order.setDropoffLocation(order.getPickupLocation());

		order.setPickupCommonPlaceId("");
		order.setPickupCity("");
		order.setPickupPublicPlaceId("");
		order.setPickupState("");
		order.setPickupStreet1("");
		order.setPickupStreet2("");
		order.setPickupAddress("");
		order.setPickupLocation("");
		order.setPickupPlaceSequenceId("");

		return order;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		int id = item.getItemId();
		if (id == R.id.item_nav_home){
			UIHelper.startActivityBringToFront(PickupupTimeActivity.this, MainActivity.class);
			return true;
		}

		return super.onOptionsItemSelected(item);		
	}	
	
	public void showDatePickerDialog(View v) throws ParseException {
		Calendar calDateTime = Calendar.getInstance();
		String dateText = editTextPickupDate.getText().toString();
		Date dt = null;
		try {
			// Re-applied because the picker callbacks leave the shared formatter on the
			// date-and-time pattern.
			dateFormatter.applyPattern("yyyy-MM-dd");
			dt = dateFormatter.parse(dateText);
		}catch(Exception e) {
			UIHelper.showAlert(PickupupTimeActivity.this, 
					"Error:", 
					"Invalid Date Format\n" + 
							"Please enter date in format yyyy-MM-dd");
			runOnUiThread(new Runnable() {
				public void run() {
					setCurrentDateTime();
				}
			});
			return;
		}
		
		calDateTime.setTime(dt);
		// The month is zero-based, as DatePickerDialog takes it.
		int year = calDateTime.get(Calendar.YEAR);
		
		int month = calDateTime.get(Calendar.MONTH);
		int day = calDateTime.get(Calendar.DATE);
		datePicker = new DatePickerDialog(this, this, year, month, day);
		datePicker.show();
	}

	public void showTimePickerDialog(View v) throws ParseException {
		Calendar calDateTime = Calendar.getInstance();
		String timeText = editTextPickupTime.getText().toString();
		Date dt = null;
		try {
			// "h:mm a" yields only a time of day, and only hour and minute are read: "2:05 PM"
			// gives hour 14 and minute 5.
			dt = timeFormatter.parse(timeText);
		}catch(Exception e) {			
			UIHelper.showAlert(PickupupTimeActivity.this, 
					"Error:", 
					"Invalid Date Format\n" + 
							"Please enter time in format h:mm a");
			runOnUiThread(new Runnable() {
				public void run() {
					setCurrentDateTime();
				}
			});
			return;
		}
		
		calDateTime.setTime(dt);
		
		int hour = calDateTime.get(Calendar.HOUR_OF_DAY);
		int minute = calDateTime.get(Calendar.MINUTE);
		// false makes the dialog use 12-hour AM/PM display.
		timePicker = new TimePickerDialog(this, this, hour, minute, false);
		timePicker.show();		
	}

    @Override
	public void onClick(View v) {
    	int id = v.getId();
        switch (id) {
        case R.id.button_back:
        	homeScreen();
            break;
            
        case R.id.button_next:
            selectPickup();
            break;
        default:
            break;
        }
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picker month is zero-based, so month 0 and day 7 become "-01-07".
		monthOfYear++;
		String date = year + "-" + 
					(  (monthOfYear < 10) ? ("0" + monthOfYear) : monthOfYear) +
					"-" + ((dayOfMonth < 10)?("0" + dayOfMonth):dayOfMonth);
		
		dateFormatter.applyPattern("yyyy-MM-dd hh:mm a");
		try {
			Date d = dateFormatter.parse(date+ " " +time);
			// The cutoff is now minus 120000 ms (2 × 60000), so a value seeded from the current
			// minute still passes. A rejected or unparsable pick returns before date and the field
			// change.
			if(d.compareTo(new Date(System.currentTimeMillis() - (2 * 60000))) < 0) {
				if(!alertIsVisible) {				
					alertIsVisible = Boolean.TRUE;
					UIHelper.showAlert(PickupupTimeActivity.this, "Error:", "Pickup Time Must Be in The Future. ");
				}else {
					alertIsVisible = Boolean.FALSE;
				}					
				return;
			}							
		}catch(Exception e) {
			return;
		}
		// The stored date changes only after the check, so the next time pick is checked against
		// an accepted date.
		this.date = date;		
		
		setDate(date);		
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		String AMPM = "";
		String mstr = "";
		// Pads minutes to two digits, e.g. 5 becomes "05".
		if(minute < 10) {
			mstr = "0" + minute;
		}else {
			mstr = "" + minute;
		}	
		
		// Builds zero-padded 12-hour text to match "hh:mm a": 14:05 gives "02:05 PM", 12:30
		// gives "12:30 PM" and 0:30 gives "12:30 AM".
		if(hourOfDay > 12) {
			int hr = hourOfDay - 12; 
			AMPM = ((hr <10)?("0" + hr):(""+hr)) + ":" + mstr + " PM";
		}else if(hourOfDay == 12) {
			AMPM = "12" + ":" + mstr + " PM";
		}else if(hourOfDay == 0) {
			AMPM = "12" + ":" + mstr + " AM";
		}else if(hourOfDay < 12) {			
			AMPM = ((hourOfDay <10)?("0" + hourOfDay):(""+hourOfDay)) + ":" + mstr + " AM";
		}
		
		dateFormatter.applyPattern("yyyy-MM-dd hh:mm a");
		try {
			// Checks the new time against the stored date, mirroring onDateSet.
			Date d = dateFormatter.parse(date + " " +AMPM);
			if(d.compareTo(new Date(System.currentTimeMillis() - (2 * 60000))) < 0) {
				if(!alertIsVisible) {
					alertIsVisible = Boolean.TRUE;
					UIHelper.showAlert(PickupupTimeActivity.this, "Error:", "Pickup Time Must Be in The Future. ");
				}else {
					alertIsVisible = Boolean.FALSE;
				}					
				return;
			}							
		}catch(Exception e) {
			return;
		}		
		// time now holds "hh:mm a" text, which setpickupDateTime later stores on the order.
		time = AMPM;		
		setTime(AMPM);
	}

    @Override
    public void onBackPressed() {
    	homeScreen();
    }
	/**
	 * Both the Back button and the system back key reach this; startActivityClearTop is called
	 * with MainActivity.
	 */
	private void homeScreen() {
		UIHelper.startActivityClearTop(PickupupTimeActivity.this, MainActivity.class);		
	}
	/**
	 * Proceeds only when both fields have text. Delivery orders go to GroceryAndFoodActivity.
	 * Otherwise, airport return rides are marked not immediate and go to AirportLocationActivity,
	 * and the rest go to OrderDetailActivity.
	 */
	private void selectPickup() {
		if(setpickupDateTime()) {
			if(AppManager.order.isDeliveryOrder()) {
				UIHelper.startActivityBringToFront(PickupupTimeActivity.this, GroceryAndFoodActivity.class);				
			} else {
				if(AppManager.airportReturnRide) {				
					AppManager.order.setImmediate(false);
					UIHelper.startActivityBringToFront(PickupupTimeActivity.this, AirportLocationActivity.class);
				}else {
					UIHelper.startActivityBringToFront(PickupupTimeActivity.this, OrderDetailActivity.class);
				}
			}			
		}			
	}
	/**
	 * setDate and setTime post their field updates through runOnUiThread.
	 */
	private void setDate(final String dateTime) {
    	runOnUiThread(new Runnable() {

            public void run() {
            	editTextPickupDate.setText(dateTime);        	
           }
    	});   	
    }
    private void setTime(final String dateTime) {
    	runOnUiThread(new Runnable() {

            public void run() {
            	editTextPickupTime.setText(dateTime);        	
           }
    	});   	
    }
    
    /**
     * The date is checked first, so at most one field error is shown per press. The field strings
     * are stored on the order without further parsing.
     */
    private boolean setpickupDateTime() {
    	String pickupDate = editTextPickupDate.getText().toString();
    	String pickupTime = editTextPickupTime.getText().toString();    	

    	String msg = "";
		if(pickupDate == null || "".equals(pickupDate)) {
			msg = getString(R.string.err_invalid_time);
			setErrorMessage(editTextPickupDate, msg, false);
			return false;
		} 
		
		if(pickupTime == null || "".equals(pickupTime)) {
			msg = getString(R.string.err_invalid_time);
			setErrorMessage(editTextPickupTime, msg, false);
			return false;
		}					
				
		AppManager.order.setDate(pickupDate);
		AppManager.order.setTime(pickupTime);
		return true;
    }
    
    /**
     * A non-empty flight arrival date or time from the order wins; otherwise today's date and the
     * current time are used, e.g. "9:05 AM", which showTimePickerDialog can parse back.
     */
    private void setCurrentDateTime() {
    	
		if(!"".equals(AppManager.order.getFlightArrivalDate())) {
			date = AppManager.order.getFlightArrivalDate();
		} else {
			dateFormatter.applyPattern("yyyy-MM-dd");
			date = dateFormatter.format(new Date());
		}
		
		if(!"".equals(AppManager.order.getFlightArrivalTime())) {
			time = AppManager.order.getFlightArrivalTime();
		} else {
			time = timeFormatter.format(new Date());
		}
    	
		editTextPickupDate.setText(date);
    	editTextPickupTime.setText(time);    	
    }
    /**
     * A null message clears any error left from an earlier failed Next.
     */
    private void resetErrors() {			
		setErrorMessage(editTextPickupDate, null, false);
		setErrorMessage(editTextPickupTime, null, false);		
	}
	private void requestParentFocus() {
		runOnUiThread(new Runnable() {

            public void run() {
            	parent.requestFocus();
           }
    	});
	}
	
	/**
	 * Posts to UIHelper.setErrorMessage on the UI thread; a null eMsg clears the field's error.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, boolean requestFocus) {
		try{
			runOnUiThread(new Runnable() {

           public void run() {
           	UIHelper.setErrorMessage(editText, eMsg, requestFocus);
        	   }
       	});
		}catch(Exception e){
			
		}
	}	
}
