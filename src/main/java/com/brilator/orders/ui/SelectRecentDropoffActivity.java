/*
 * Shows the customer's recent places as a two-line list and, when one is tapped, copies the
 * matching place into the shared AppManager.order as the drop-off, then moves on. onResume
 * rebuilds the rows from AppManager.customerRecentsList each time the screen comes back.
 * onItemClick matches the tapped row to a place by its name and by the city parsed from the row's
 * second line. showOrderDetailScreen picks the next screen from the order's state, and when
 * AppManager.isEditDropoff is set it first copies the drop-off into AppManager.editOrder. The back
 * button clears the order's pickup fields before leaving.
 */
package com.brilator.orders.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerRecentsDataBean;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the customer's recent places. Tapping one copies it into AppManager.order as the dropoff
 * and opens the next screen.
 */
public class SelectRecentDropoffActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener  {
	
	/**
	 * Found in onCreate and filled again on every onResume.
	 */
	ListView recentLocationsList = null;
	
	/**
	 * Row data for the SimpleAdapter, built in the same order as AppManager.customerRecentsList.
	 * Each map holds the keys placeName and address.
	 */
	ArrayList<HashMap<String, String>> recentdropoffListItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Static, so the last tapped position outlives this instance and is restored when the list is
	 * rebuilt. A value of -1 means no row has been tapped yet.
	 */
	private static int locationSelectedIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_recent_dropoff);
		
		Button backButton = (Button)findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		
		this.recentLocationsList = (ListView)findViewById(R.id.list_view_recent_dropoff);
		this.recentLocationsList.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The list is rebuilt here rather than in onCreate, so changes made to
		// AppManager.customerRecentsList while another screen was on top show up on return.
		showCustomerRecentPlaces();
	}
	
	private void showCustomerRecentPlaces(){
		try {
			
		// Cleared first so that repeated onResume calls do not append a second copy of every row.
		this.recentdropoffListItems.clear();
		for (CustomerRecentsDataBean place : AppManager.customerRecentsList){
			
			
			HashMap<String, String> map = new HashMap<String, String>();
            
            map.put("placeName", place.getPlaceName());
            // The second line is the street, a comma, a space and the city. onItemClick reads the
            // city back as the text after the last comma, so "12 Main St, Elgin" gives the city
            // "Elgin".
            map.put("address", place.getStreet1() + ", " + place.getCityName());
            
            recentdropoffListItems.add(map);
		}
		
		String[] fromKeys = {"placeName", "address"};
        int[] toViewIds = {R.id.cp_heading, R.id.cp_subheading};
        
        // Binds placeName to cp_heading and address to cp_subheading in each common_places_view
        // row.
        final SimpleAdapter simpleAdapter = new SimpleAdapter(this, this.recentdropoffListItems, R.layout.common_places_view, 
        		fromKeys, toViewIds);
        
        runOnUiThread(new Runnable() {
            public void run() {
            	recentLocationsList.removeAllViewsInLayout();
            	recentLocationsList.setAdapter(simpleAdapter);
                // Scrolls back to the row tapped last time, so returning to this screen keeps the
                // user's place in the list.
                if (locationSelectedIndex != -1)
                	recentLocationsList.setSelection(locationSelectedIndex);
            }
        });
		}catch(Exception x){
			// A failure while building the rows is printed, and the list keeps whatever adapter it
			// had before.
			x.printStackTrace();
		}
	}
	
	private void showSelectPickupLocations(){
		// The pickup fields are cleared first, then the normal back navigation closes this screen.
		resetRecentPlaceAddress();
		super.onBackPressed();
	}
	
	private void resetRecentPlaceAddress(){
		
		// editOrder is cleared only in pickup edit mode, while the order's pickup fields below are
		// cleared in every case.
		if (AppManager.isEditPickup){
			AppManager.editOrder.setPickupRecentPlaceId("");
			AppManager.editOrder.setPickupLocation("");
			AppManager.editOrder.setPickupAddress("");
			AppManager.editOrder.setPickupCity("");
			AppManager.editOrder.setPickupState("");
		}
		
		AppManager.order.setPickupRecentPlaceId("");
		AppManager.order.setPickupLocation("");
		AppManager.order.setPickupAddress("");
		AppManager.order.setPickupState("");
		AppManager.order.setPickupCity("");
	}
	
	private void displayMessage(final String message) {
		
		try {
			runOnUiThread(new Runnable() {
	            public void run() {
	            	LayoutInflater inflater = getLayoutInflater();
				    View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout_root));
	            	UIHelper.displayToast(message, SelectRecentDropoffActivity.this, layout, Toast.LENGTH_SHORT);
	            }
			});
		}catch(Exception x){}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_back) {
			showSelectPickupLocations();
		}
		
	}
	
	
	@Override
	  public void onItemClick(AdapterView<?> parent, final View view,
	      int position, long id) {
	    final TextView heading = (TextView) view.findViewById(R.id.cp_heading);
	    String city = "";
	    try{
	    	// The city is recovered from the row's displayed subheading, not from the place list.
	    	String subHead =((TextView) view.findViewById(R.id.cp_subheading)).getText().toString();
	    	String[] addressDetails = subHead.split(",");
	    	// Takes the last comma-separated piece, trimmed, so commas inside the street do not
	    	// change the city. A subheading with no comma yields the whole text.
	    	city = addressDetails[addressDetails.length - 1].trim();
	    }catch (Exception x){
	    	x.printStackTrace();
	    	// A null city turns off the city test in the match below, so the name alone then
	    	// decides.
	    	city = null;
	    }
	    locationSelectedIndex = position;
	    
	    for (CustomerRecentsDataBean place : AppManager.customerRecentsList){
	    	
	    	// Turns null names into "", so a place with no name can still be matched by a row
	    	// whose heading is empty.
	    	if (place.getPlaceName() == null)
	    		place.setPlaceName("");
	    	
	    	// The first place whose name equals the heading, and whose city equals the parsed one
	    	// when a city was parsed, wins, and the break stops the search. If no place matches,
	    	// the order keeps the drop-off it already had.
	    	if (place.getPlaceName() != null 
	    			&& place.getPlaceName().equals(heading.getText().toString()) 
	    			&& (city==null || place.getCityName().equals(city))){
	    		
		    	// A drop-off-only town and a place without pickups are valid drop-offs, so none of
		    	// the pickup screen's checks apply. When a town id is found, it is stored as the
		    	// destination city in place of the city name.
		    	String cityId = AppManager.getTownId(place.getCityName(), place.getState());
		    	
		    	// Recent id, public place id, name, street and state are all copied from the
		    	// matched place.
		    	AppManager.order.setDestRecentPlaceId(place.getRecentId());
		    	AppManager.order.setDestinationPublicPlaceId(place.getPublicPlaceId());
		    	AppManager.order.setDropoffLocation(place.getPlaceName());
		    	AppManager.order.setDropoffAddress(place.getStreet1());
		    	if (cityId != null)
		    		AppManager.order.setDestinationCity(cityId);
		    	else
		    		AppManager.order.setDestinationCity(place.getCityName());
		    	
		    	AppManager.order.setDestinationState(place.getState());
		    	break;
	    	}
	    }
	    
	    // Called whether or not a place matched. The empty-drop-off check in showOrderDetailScreen
	    // covers the no-match case.
	    showOrderDetailScreen();
	  }
	
	private void showOrderDetailScreen(){
		Class<?> activityToStart;
		
		// The warning appears only when both the public place id and the drop-off address are
		// exactly "". A null in either field skips the warning and goes on to the next screen.
		if ("".equals(AppManager.order.getDestinationPublicPlaceId()) && "".equals(AppManager.order.getDropoffAddress())){
			UIHelper.showAlert(this, "Warning", "Select Dropoff Location.");
		}else{
		
			// In drop-off edit mode, five drop-off fields are copied from order to editOrder, and
			// the user returns to the edit screen.
			if (AppManager.isEditDropoff){
				AppManager.editOrder.setDestinationPublicPlaceId(AppManager.order.getDestinationPublicPlaceId());
				AppManager.editOrder.setDropoffLocation(AppManager.order.getDropoffLocation());
				AppManager.editOrder.setDropoffAddress(AppManager.order.getDropoffAddress());
				AppManager.editOrder.setDestinationCity(AppManager.order.getDestinationCity());
				AppManager.editOrder.setDestinationState(AppManager.order.getDestinationState());
				
				activityToStart = EditOrderActivity.class ;
				UIHelper.startActivityBringToFront(this, activityToStart);
			}
			else{
				// Delivery orders go to payment. Other orders go to the order details if they are
				// immediate, and otherwise to pickup time selection.
				if (AppManager.order.isDeliveryOrder())
					activityToStart = HowToPayActivity.class;
				else
					if (AppManager.order.isImmediate())
						activityToStart = OrderDetailActivity.class;
					else
						activityToStart = PickupupTimeActivity.class;
				
				UIHelper.startActivityBringToFront(this, activityToStart);
			}
		}
	}
}
