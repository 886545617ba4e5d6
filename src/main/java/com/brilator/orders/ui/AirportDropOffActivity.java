/*
 * Lets the user pick a drop-off airport from a resource list and writes it into the shared
 * AppManager.order. The clicked row's id indexes airports_keys_destination, so that array must
 * line up with airport_locations_destination. A pick equal to the current pickup place is
 * rejected. Otherwise showOrderDetailScreen either copies the values into the order being edited,
 * or goes to the detail or pickup-time screen depending on whether the order is immediate.
 */
package com.brilator.orders.ui;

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

  public class AirportDropOffActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_airport_drop_off);
  		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
  		((Button)findViewById(R.id.button_back_airport)).setOnClickListener(this);
  		((ListView)findViewById(R.id.list_view_airpots)).setOnItemClickListener(this);
  	}
  	
  	@Override
  	public void onResume() {
  		super.onResume();
  		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
  		        R.array.airport_locations_destination, R.layout.spinner_layout);
   
   		 adapter.setDropDownViewResource(R.layout.list_view_airports_layout);
   		 
   		 ListView listview = (ListView)findViewById(R.id.list_view_airpots);
   		 listview.setAdapter(adapter);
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
  	public void onClick(View v) {
  		int buttonId = v.getId();
  		switch (buttonId) {
  		// The back button only calls onBackPressed, returning to the previous screen.
  		case R.id.button_back_airport:
  			showDropoffSelectList();
  			break;
  		default:
  			break;
  		}
  	}


  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position,
          long id) {

      // The row label becomes both the drop-off location and the drop-off address.
      String airportName = ((TextView) view).getText().toString();
      
      // Each key entry is "placeId|city|state"
      String[] airportKeys = getResources().getStringArray(R.array.airports_keys_destination);
      // For an ArrayAdapter the row id equals the position, so the third row reads the third key
      // entry.
      String airportLocation = airportKeys[(int)id];
      String[] airportLocationParams = airportLocation.split("\\|");
      String airportCode = airportLocationParams[0].trim();
      String currentPickupCode = AppManager.order.getPickupPublicPlaceId();
      // Matching place ids would mean a trip from an airport back to itself; the order is left
      // untouched on this path.
      if(airportCode.equals(currentPickupCode)){
    	  UIHelper.showAlert(this, "Error:", "Pickup and Drop off cannot be same.");
    	  return;
      }
      
      AppManager.order.setDestinationPublicPlaceId(airportCode);
      AppManager.order.setDropoffLocation(airportName);
      AppManager.order.setDropoffAddress(airportName);
      AppManager.order.setDestinationCity(airportLocationParams[1].trim());
      AppManager.order.setDestinationState(airportLocationParams[2].trim());

      showOrderDetailScreen();
  }

	private void showDropoffSelectList() {
  		super.onBackPressed();
  	}
  	
  	private void showOrderDetailScreen() {
  		String currentPickupDropoffId = AppManager.order.getDestinationPublicPlaceId();
  		// Blocks routing while the destination place id is empty.
  		if("".equals(currentPickupDropoffId)){
  			UIHelper.showAlert(this, "Error", "Please select dropoff before to proceeed.");
  			return;
  		}
  		if(AppManager.isEditDropoff) {
  			AppManager.editOrder.setDestinationPublicPlaceId(AppManager.order.getDestinationPublicPlaceId());	
  			AppManager.editOrder.setDropoffLocation(AppManager.order.getDropoffLocation());
  			AppManager.editOrder.setDropoffAddress(AppManager.order.getDropoffAddress());
  			AppManager.editOrder.setDestinationStreet1(AppManager.order.getDropoffAddress());
  			AppManager.editOrder.setDestinationCity(AppManager.order.getDestinationCity());
  			AppManager.editOrder.setDestinationState(AppManager.order.getDestinationState());
  			AppManager.editOrder.setAirportDropoff(true);
  			UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
  		} else {
  			// showReturnRidePopup is set for a later screen to read; immediate orders skip the
  			// pickup-time screen.
  			AppManager.order.setAirportDropoff(true);
  			AppManager.showReturnRidePopup = true;
  			if(AppManager.order.isImmediate()) {
  				UIHelper.startActivityBringToFront(this, OrderDetailActivity.class);
  			} else {
  				UIHelper.startActivityBringToFront(this, PickupupTimeActivity.class);
  			}
  		}
  	}
  	
  }
