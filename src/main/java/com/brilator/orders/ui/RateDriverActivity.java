/*
 * Collects a star rating and optional complaint choices for one finished ride and posts them to
 * the server. onCreate resets the shared choice flags, and onResume picks which ride is rated and
 * fills in its ids. The category buttons open dialogs that write into those flags, and
 * submitRating gathers the ids, stars, flags and comment into one bean. The reply arrives later in
 * a callback, which either clears the rated ride and closes the screen or shows an alert and
 * leaves the screen open for another try.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.DriverRatingDataBean;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.Arrays;

/**
 * Rates the driver of the ride in AppManager.driverRatingBean (a pushed message) or, failing
 * that, AppManager.recentOrder (the most recent ride). Stars give starRating; each "what could be
 * improved" category is a multiple choice whose checked items live in the
 * AppManager.checkSelected... arrays and are sent comma separated. The rating goes to
 * insertDriverRating as DriverRatingDataBean JSON; the reply is "SUCCESS" or "ERROR - text".
 */
public class RateDriverActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Tag for the log lines written when a rating is not saved.
	 */
	private static String TAG = "RateDriverActivity";

	/**
	 * The order inside each option array matters: index i of the matching AppManager.checkSelected
	 * array says whether option i is checked, and these lengths size those flag arrays in
	 * onCreate.
	 */
	static final String[] ARRIVAL_TIME_OPTIONS = {"Arrived late", "Hard to find the cab", "No call on arrival"};
	static final String[] DRIVER_OPTIONS = {"Not courteous", "On the phone", "Did not help with bags"};
	static final String[] DRIVING_OPTIONS = {"Unsafe driving", "Took a longer route", "Too fast"};
	static final String[] PRICING_OPTIONS = {"Fare higher than expected", "Meter not used", "Card not accepted"};
	static final String[] VEHICLE_CONDITION_OPTIONS = {"Not clean", "Bad smell", "Needs repair"};

	RatingBar ratingBar = null;
	EditText editTextComment = null;
	TextView textViewRideDetail = null;
	ProgressDialog pDialog = null;

	String orderId = "";
	String driverId = "";
	String customerId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_driver);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		ratingBar = (RatingBar) findViewById(R.id.rating_bar_driver);
		editTextComment = (EditText) findViewById(R.id.edit_text_comment);
		textViewRideDetail = (TextView) findViewById(R.id.text_view_ride_detail);

		((Button) findViewById(R.id.button_improve_arrival_time)).setOnClickListener(this);
		((Button) findViewById(R.id.button_improve_driver)).setOnClickListener(this);
		((Button) findViewById(R.id.button_improve_driving)).setOnClickListener(this);
		((Button) findViewById(R.id.button_improve_pricing)).setOnClickListener(this);
		((Button) findViewById(R.id.button_improve_vehicle_condition)).setOnClickListener(this);
		((Button) findViewById(R.id.button_submit_rating)).setOnClickListener(this);

		// Each creation of the screen starts with nothing checked; the flags live in AppManager,
		// so the dialogs and submitRating share them without passing them around.
		AppManager.checkSelectedArrivalTime = unchecked(ARRIVAL_TIME_OPTIONS.length);
		AppManager.checkSelectedDriver = unchecked(DRIVER_OPTIONS.length);
		AppManager.checkSelectedDriving = unchecked(DRIVING_OPTIONS.length);
		AppManager.checkSelectedPricing = unchecked(PRICING_OPTIONS.length);
		AppManager.checkSelectedVehicleCondition = unchecked(VEHICLE_CONDITION_OPTIONS.length);
	}

	@Override
	public void onResume() {
		super.onResume();

		String place = "";
		String city = "";
		String date = "";
		// A pushed rating request wins over the most recent ride, so the ride named by a message
		// is the one rated.
		if (AppManager.driverRatingBean != null) {
			orderId = AppManager.driverRatingBean.getOrderId();
			driverId = AppManager.driverRatingBean.getDriverId();
			customerId = AppManager.driverRatingBean.getCustomerId();
			// Only a place name equal to "" falls back to the first street line of the pickup.
			place = "".equals(AppManager.driverRatingBean.getPickupPlaceName()) ? AppManager.driverRatingBean.getPickupStreet1() : AppManager.driverRatingBean.getPickupPlaceName();
			city = AppManager.driverRatingBean.getPickupCity();
			date = AppManager.driverRatingBean.getDesiredPickupDate();
		} else if (AppManager.recentOrder != null) {
			orderId = AppManager.recentOrder.getOrderId();
			driverId = AppManager.recentOrder.getDriverId();
			customerId = AppManager.recentOrder.getCustomerId();
			place = "".equals(AppManager.recentOrder.getPickupPublicPlaceName()) ? AppManager.recentOrder.getPickupStreet1() : AppManager.recentOrder.getPickupPublicPlaceName();
			city = AppManager.recentOrder.getPickupCity();
			date = AppManager.recentOrder.getPickupDate();
		} else {
			// With neither source set there is nothing to rate; the return keeps the code below
			// from filling the text of a screen that is closing.
			Toast.makeText(this, "There is no ride to rate.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A ride record without a customer id falls back to the signed-in customer's id, which is
		// also used for lastUpdatedBy.
		if (customerId == null || "".equals(customerId)) {
			customerId = AppManager.customerInfo.getCustomerId();
		}
		textViewRideDetail.setText("Your ride from " + place + ", " + ManageOrderActivity.cityName(city) + "\n" + date);
	}

	/**
	 * Fills the array with Boolean.FALSE rather than leaving nulls, because showImproveOptions
	 * unboxes each flag into a boolean and a null would throw there.
	 */
	private static Boolean[] unchecked(int size) {
		Boolean[] checked = new Boolean[size];
		Arrays.fill(checked, Boolean.FALSE);
		return checked;
	}

	/**
	 * The dialog edits the given array in place, so the AppManager array keeps the choice.
	 */
	private void showImproveOptions(String title, String[] options, final Boolean[] selected) {
		// The dialog takes a primitive boolean array, so the flags are copied over; selected must
		// be at least as long as options.
		boolean[] checked = new boolean[options.length];
		for (int i = 0; i < options.length; i++) {
			checked[i] = selected[i];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMultiChoiceItems(options, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Each tap is written back at once, so the choice is kept even if the dialog is
				// dismissed without OK.
				selected[which] = isChecked;
			}
		});
		// With a null listener OK only closes the dialog, and no cancel button undoes the taps.
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	/**
	 * The checked options, joined by ", "; "" when none is checked.
	 */
	static String selectedText(String[] options, Boolean[] selected) {
		// A null or short selected array counts its missing entries as unchecked. Example:
		// DRIVER_OPTIONS with flags {true, false, true} gives "Not courteous, Did not help with
		// bags".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < options.length; i++) {
			if (selected != null && i < selected.length && Boolean.TRUE.equals(selected[i])) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(options[i]);
			}
		}
		return sb.toString();
	}

	private void submitRating() {
		// The float rating is cast to int, which drops any fraction: 3.5 stars sends 3, and
		// anything below 1 stops here with an alert.
		int stars = (int) ratingBar.getRating();
		if (stars < 1) {
			UIHelper.showAlert(this, "Error", "Please select a star rating.");
			return;
		}

		DriverRatingDataBean rating = new DriverRatingDataBean();
		rating.setOrderId(orderId);
		rating.setDriverId(driverId);
		rating.setCustomerId(customerId);
		rating.setStarRating(String.valueOf(stars));
		// 4 or 5 stars count as GOOD, and 1 to 3 stars as POOR.
		rating.setRideRating(stars >= 4 ? "GOOD" : "POOR");
		rating.setImproveArrivalTime(selectedText(ARRIVAL_TIME_OPTIONS, AppManager.checkSelectedArrivalTime));
		rating.setImproveDriver(selectedText(DRIVER_OPTIONS, AppManager.checkSelectedDriver));
		rating.setImproveDriving(selectedText(DRIVING_OPTIONS, AppManager.checkSelectedDriving));
		rating.setImprovePricing(selectedText(PRICING_OPTIONS, AppManager.checkSelectedPricing));
		rating.setImproveVehicleCondition(selectedText(VEHICLE_CONDITION_OPTIONS, AppManager.checkSelectedVehicleCondition));
		rating.setComment(editTextComment.getText().toString().trim());
		rating.setLastUpdatedBy(customerId);
		rating.setLastUpdated(AppManager.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

		// The progress dialog is hidden first in the callback, whatever the reply is.
		pDialog = UIHelper.showProgressDialog(pDialog, false, this, "Sending Rating...");
		MessageManager.insertDriverRating(rating.toJsonString(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				UIHelper.hideProgress(pDialog);
				// A null reply becomes "", which matches neither SUCCESS nor ERROR and gets the
				// generic alert.
				String result = message == null ? "" : message.trim();
				if (result.equalsIgnoreCase("SUCCESS")) {
					Toast.makeText(RateDriverActivity.this, "Thank you for rating your driver.", Toast.LENGTH_SHORT).show();
					// Both ride sources are cleared, so reopening this screen does not offer the
					// same ride again.
					AppManager.driverRatingBean = null;
					AppManager.recentOrder = null;
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(100);
					finish();
				} else if (result.startsWith("ERROR") && !result.equals(MessageManager.CON_ERROR)) {
					UIHelper.showAlert(RateDriverActivity.this, "Error", result.replaceFirst("^ERROR\\s*-\\s*", ""));
					Log.w(TAG, "Rating not saved, reply [" + result + "]");
				} else {
					UIHelper.showAlert(RateDriverActivity.this, "Error", "Failed to send your rating, please try later.");
					Log.w(TAG, "Rating not saved, reply [" + result + "]");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each category button passes its own option list together with its own flag array;
		// pairing the wrong two would misalign the indices.
		switch (v.getId()) {
			case R.id.button_improve_arrival_time:
				showImproveOptions("Arrival Time", ARRIVAL_TIME_OPTIONS, AppManager.checkSelectedArrivalTime);
				break;
			case R.id.button_improve_driver:
				showImproveOptions("Driver", DRIVER_OPTIONS, AppManager.checkSelectedDriver);
				break;
			case R.id.button_improve_driving:
				showImproveOptions("Driving", DRIVING_OPTIONS, AppManager.checkSelectedDriving);
				break;
			case R.id.button_improve_pricing:
				showImproveOptions("Pricing", PRICING_OPTIONS, AppManager.checkSelectedPricing);
				break;
			case R.id.button_improve_vehicle_condition:
				showImproveOptions("Vehicle Condition", VEHICLE_CONDITION_OPTIONS, AppManager.checkSelectedVehicleCondition);
				break;
			case R.id.button_submit_rating:
				submitRating();
				break;
		}
	}
}
