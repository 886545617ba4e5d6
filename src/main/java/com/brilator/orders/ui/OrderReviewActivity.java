package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;

/**
 * Confirmation of the committed order: OrderSummaryActivity stored the confirmation number, PIN
 * and rate on AppManager.order. An order to the airport (showReturnRidePopup) is offered a return
 * ride from the airport once. The screen is brought to the front again after a return ride, so it
 * is filled in onResume.
 */
public class OrderReviewActivity extends AppCompatActivity implements View.OnClickListener {

	TextView textViewConfNumber = null;
	TextView textViewPinNumber = null;
	TextView textViewRate = null;
	TextView textViewPickupTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_review);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		textViewConfNumber = (TextView) findViewById(R.id.text_view_conf_number);
		textViewPinNumber = (TextView) findViewById(R.id.text_view_pin_number);
		textViewRate = (TextView) findViewById(R.id.text_view_rate);
		textViewPickupTime = (TextView) findViewById(R.id.text_view_pickup_time);

		((Button) findViewById(R.id.button_done)).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		Order order = AppManager.order;
		textViewConfNumber.setText("Confirmation #: " + order.getConfNumber());
		if ("".equals(order.getPinNumber())) {
			textViewPinNumber.setVisibility(View.GONE);
		} else {
			textViewPinNumber.setVisibility(View.VISIBLE);
			textViewPinNumber.setText("PIN Number: " + order.getPinNumber());
		}
		if ("".equals(order.getRate())) {
			textViewRate.setVisibility(View.GONE);
		} else {
			textViewRate.setVisibility(View.VISIBLE);
			textViewRate.setText("Rate: " + order.getRate());
		}
		if (order.isImmediate()) {
			textViewPickupTime.setText("Pickup: now");
		} else {
			textViewPickupTime.setText("Pickup: " + order.getDate() + " " + order.getTime());
		}

		// The return ride itself is committed with airportReturnRide still set; it ends here.
		AppManager.airportReturnRide = false;
		// The flag can be left over from an abandoned order, so the order must go to the airport.
		if (AppManager.showReturnRidePopup) {
			AppManager.showReturnRidePopup = false;
			if (order.isAirportDropoff()) {
				showReturnRidePopup();
			}
		}
	}

	private void showReturnRidePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Return Ride?");
		builder.setMessage("Would you like to book a return ride from the airport?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bookReturnRide();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * PickupupTimeActivity turns the order around (setPickupAsDrop: the old pickup becomes the
	 * drop-off), asks the time and sends the user to the airport pickup screens, which end on
	 * OrderSummaryActivity. Payment choice and cab service are kept; the committed order's ids are
	 * cleared.
	 */
	private void bookReturnRide() {
		Order order = AppManager.order;
		order.setOrderId("");
		order.setConfNumber("");
		order.setPinNumber("");
		order.setRate("");
		order.setAirportDropoff(false);
		order.setImmediate(false);
		AppManager.airportReturnRide = true;
		AppManager.setPickupAsDrop = true;
		UIHelper.startActivityBringToFront(this, PickupupTimeActivity.class);
	}

	private void done() {
		AppManager.airportReturnRide = false;
		AppManager.showReturnRidePopup = false;
		UIHelper.startActivityClearTop(this, MainActivity.class);
		finish();
	}

	@Override
	public void onBackPressed() {
		done();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_done:
				done();
				break;
		}
	}
}
