/*
 * Lets the user pick a pickup airport from a resource list, store it in AppManager.order, and move
 * on to the ready-to-go message. The clicked row's id indexes airports_keys, so that array must
 * line up with airport_locations. The index is also saved in AppManager.airportPickupIndex so
 * onResume can mark the same row again. A text link opens an airport directory page in a browser.
 * showDropOffScreen routes by edit mode and by whether the order is immediate.
 */
package com.brilator.orders.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;

  public class AirportLocationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_airport_location);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
  		((Button)findViewById(R.id.button_back_airport)).setOnClickListener(this);
  		((TextView)findViewById(R.id.textView_airport_directory)).setOnClickListener(this);  		
  		((ListView)findViewById(R.id.list_view_airpots)).setOnItemClickListener(this);
  	}
  	
  	@Override
  	public void onResume() {
  		super.onResume();
  		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.airport_locations,
   		                R.layout.spinner_layout);
   		// Specify the layout to use when the list of choices appears
   		 adapter.setDropDownViewResource(R.layout.list_view_airports_layout);
   		 
   		 ListView listview = (ListView)findViewById(R.id.list_view_airpots);
   		 listview.setAdapter(adapter);
   		 // The index saved on the last pick keeps that airport marked when the screen returns. It
   		 // is checked after setAdapter, which clears the check states.
   		 listview.setItemChecked( AppManager.airportPickupIndex, true);
   		listview.setOnItemClickListener(this);
  	}
  	
  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		// Inflate the menu; this adds items to the action bar if it is present.
  		getMenuInflater().inflate(R.menu.home_option_menu, menu);
  		return true;
  	}
  	
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		// Handle item selection
  		switch (item.getItemId()) {
  		case R.id.item_nav_home:
  			UIHelper.startActivityBringToFront(this, MainActivity.class);
  			return true;
  		default:
  			return super.onOptionsItemSelected(item);
  		}
  	}


  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position,
          long id) {
      String airportName = ((TextView) view).getText().toString();
      
      // The row id equals the position for an ArrayAdapter; it both selects the key entry and is
      // saved for re-marking the row on resume.
      int index = (int)id;
      AppManager.airportPickupIndex = index;	//Storing index for next use
      // Each key entry is "placeId|sequenceId|city|state"
      String[] airportKeys = getResources().getStringArray(R.array.airports_keys);
      String airportLocation = airportKeys[index];
      String[] airportLocationParams = airportLocation.split("\\|");
      
      // The key entry supplies place id, sequence id, city and state, while the row label fills
      // both pickup location and pickup address.
      AppManager.order.setPickupPublicPlaceId(airportLocationParams[0].trim());
      AppManager.order.setPickupPlaceSequenceId(airportLocationParams[1].trim());
      AppManager.order.setPickupLocation(airportName);
      AppManager.order.setPickupAddress(airportName);
      AppManager.order.setPickupCity(airportLocationParams[2].trim());
      AppManager.order.setPickupState(airportLocationParams[3].trim());

      showDropOffScreen();

  }

  	@Override
  	public void onClick(View v) {
  		int buttonId = v.getId();
  		switch (buttonId) {
  		case R.id.button_back_airport:
  			moveToPreviousScreen();
  			break;
  		case R.id.textView_airport_directory:
  			gotoAirportDirectoryURL();
  			break;
  		default:
  			break;
  		}
  	}
  	
  	private void moveToPreviousScreen() {
  		super.onBackPressed();
  	}
  	
  	/**
  	 * Opens a fixed web page through an ACTION_VIEW intent, leaving the choice of app to the
  	 * system.
  	 */
  	private void gotoAirportDirectoryURL() {
  		Intent intent = new Intent(Intent.ACTION_VIEW);
  		intent.setData(Uri.parse("http://www.flychicago.com/ohare/myflight/airlines/pages/default.aspx"));
  		startActivity(intent);
  	}
  	
  	/**
  	 * Both the place id and the sequence id must be non-empty before moving on.
  	 */
  	private void showDropOffScreen() {
  		String currentPickupPlaceId = AppManager.order.getPickupPublicPlaceId();
  		String currentPickupSeqId = AppManager.order.getPickupPlaceSequenceId();
  		if("".equals(currentPickupPlaceId) ||"".equals(currentPickupSeqId)){
  			UIHelper.showAlert(this, "Error", "Please select pickup before to proceeed.");
  			return;
  		}
  		if(AppManager.isEditPickup) {
  			AppManager.editOrder.setPickupPublicPlaceId(AppManager.order.getPickupPublicPlaceId());
  			AppManager.editOrder.setPickupPlaceSequenceId(AppManager.order.getPickupPlaceSequenceId());
  			AppManager.editOrder.setPickupLocation(AppManager.order.getPickupLocation());
  			AppManager.editOrder.setPickupAddress(AppManager.order.getPickupAddress());
  			AppManager.editOrder.setPickupStreet1(AppManager.order.getPickupAddress());
  			AppManager.editOrder.setPickupCity(AppManager.order.getPickupCity());
  			AppManager.editOrder.setPickupState(AppManager.order.getPickupState());
  			AppManager.editOrder.setAirportPickup(true);
  			UIHelper.startActivityBringToFront(this, AirportReadyToGoMessageTaxiLaterActivity.class);
  		} else {
  			AppManager.order.setAirportPickup(true);
  			// Immediate orders get the ready-to-go message. Scheduled ones set
  			// showPrecisionLaunchPopup for the next screen and share the later-ride message screen
  			// with edit mode.
  			if(AppManager.order.isImmediate()) {
  				UIHelper.startActivityBringToFront(this, AirportReadyToGoMessageActivity.class);
  			} else {
  				AppManager.showPrecisionLaunchPopup = true;
  				UIHelper.startActivityBringToFront(this, AirportReadyToGoMessageTaxiLaterActivity.class);
  			}
  		}
  	}
  	
  }
