/*
 * Lists the customer's recent places and, when one is tapped, stores it as the pickup of the
 * shared AppManager.order after checking that pickup is allowed there. Rows are rebuilt from
 * AppManager.customerRecentsList on each onResume. A tap is matched back to a place by its heading
 * and by the city parsed from its subheading. Places marked as drop-off only or refused for pickup
 * raise a toast through displayMessage and leave the order unchanged. A valid pickup is then
 * copied into AppManager.editOrder in edit mode or leads on to the drop-off screen.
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
import com.brilator.orders.app.Logger;
import com.brilator.orders.databeans.CustomerRecentsDataBean;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectRecentPickupActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener  {
	
	ListView recentLocationsList = null;
	
	/**
	 * One map per recent place, with the keys placeName and address, in list order.
	 */
	ArrayList<HashMap<String, String>> recentPickupsListItems = new ArrayList<>();
	/**
	 * Static, so the last tapped row is restored after the screen is recreated. A value of -1
	 * means none has been tapped.
	 */
	private static int locationSelectedIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_recent_pickup);
		
		Button backButton = (Button)findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		
		this.recentLocationsList = (ListView)findViewById(R.id.list_view_recent_pickups);
		this.recentLocationsList.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		showCustomerRecentPlaces();
	}
	
	private void showCustomerRecentPlaces(){

		try {
			// Cleared first so that each onResume rebuilds the rows rather than appending to them.
			this.recentPickupsListItems.clear();
			for (CustomerRecentsDataBean place : AppManager.customerRecentsList){

				HashMap<String, String> map = new HashMap<>();

				map.put("placeName", place.getPlaceName());
				// The "street, city" format is what onItemClick splits on to recover the city.
				map.put("address", place.getStreet1() + ", " + place.getCityName());

				recentPickupsListItems.add(map);
			}

			String[] fromKeys = {"placeName", "address"};
			int[] toViewIds = {R.id.cp_heading, R.id.cp_subheading};
			final SimpleAdapter simpleAdapter = new SimpleAdapter(this,
					recentPickupsListItems, R.layout.common_places_view,
					fromKeys, toViewIds);

			runOnUiThread(new Runnable() {
				public void run() {
					recentLocationsList.removeAllViewsInLayout();
					recentLocationsList.setAdapter(simpleAdapter);
					// Scrolls back to the previously tapped row.
					if (locationSelectedIndex != -1)
						recentLocationsList.setSelection(locationSelectedIndex);

				}
			});
		}catch(Exception ignored){}
	}
	
	private void showSelectPickupLocations(){
		// The pickup fields are cleared before the normal back navigation.
		resetRecentPlaceAddress();
		super.onBackPressed();
	}
	
	private void resetRecentPlaceAddress(){
		
		// editOrder is cleared only in pickup edit mode, while order is always cleared.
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
			// Inflates the custom toast layout on the UI thread, so callers on any thread can use
			// it.
			runOnUiThread(new Runnable() {
	            public void run() {
	            	LayoutInflater inflater = getLayoutInflater();
				    View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup)findViewById(R.id.toast_layout_root));
	            	UIHelper.displayToast(message, SelectRecentPickupActivity.this, layout, Toast.LENGTH_SHORT);
	            }
			});
		}catch(Exception ignored){}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_back) {
			showSelectPickupLocations();
		}
		
	}
	
	@Override
	  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		try {
		    final TextView heading = (TextView) view.findViewById(R.id.cp_heading);
		    // Stays null if parsing fails, which turns off the city test so the name alone decides
		    // the match.
		    String city = null;

			try {
				String subHead = ((TextView) view.findViewById(R.id.cp_subheading)).getText().toString();
				String[] addressDetails = subHead.split(",");
				// The text after the last comma, trimmed, is the city. For example, "5 Oak Ave,
				// Elgin" gives "Elgin".
				city = addressDetails[addressDetails.length - 1].trim();
			} catch (Exception ignored) {
			}

			locationSelectedIndex = position;

			for (CustomerRecentsDataBean place : AppManager.customerRecentsList) {

				// The first place whose name and parsed city match the tapped row is used. If none
				// matches, the order keeps its previous pickup.
				if (place.getPlaceName() != null
						&& place.getPlaceName().equals(heading.getText().toString())
						&& (city == null || place.getCityName().equals(city))) {

					// One message is shared by both drop-off-only checks below.
					String dropoffOnlyMsg = getString(R.string.err_dropoff_only_town);
					// Each rejection returns before touching the order or navigating, so the user
					// stays on the list.
					if (place.getCityName().contains("DROP OFF ONLY")) {
						displayMessage(dropoffOnlyMsg);
						return;
					}

					// The town id, when found, is stored as the pickup city in place of the city
					// name.
					String cityId = AppManager.getTownId(place.getCityName(), place.getState());

					// A town whose id is 904 is refused with the same drop-off-only message.
					if (cityId != null && "904".equals(cityId)) {
						displayMessage(dropoffOnlyMsg);
						return;
					}
					// Refuses places whose street carries the no-pickup marker, and Metra Train in
					// the two listed cities. The toast names the place and the city.
					if (place.getStreet1().contains("CAN NOT PICK UP HERE!") ||
							(("Metra Train".equals(place.getPlaceName().trim()) && "Hanover Park".equals(place.getCityName())) ||
									("Metra Train".equals(place.getPlaceName()) && "Waukegan".equals(place.getCityName())))) {
						String msg = "NO PICK UP FROM " + place.getPlaceName() + ", " + place.getCityName();
						displayMessage(msg);
						return;
					}

					// Copies the recent id, public place id, name, street and state of the
					// accepted place.
					AppManager.order.setPickupRecentPlaceId(place.getRecentId());
					AppManager.order.setPickupPublicPlaceId(place.getPublicPlaceId());
					AppManager.order.setPickupLocation(place.getPlaceName());
					AppManager.order.setPickupAddress(place.getStreet1());
					AppManager.order.setPickupState(place.getState());
					if (cityId != null)
						AppManager.order.setPickupCity(cityId);
					else
						AppManager.order.setPickupCity(place.getCityName());

					break;
				}
			}

			// Runs even when nothing matched. Its empty-pickup check then shows the warning.
			showSelectDropoffScreen();
		}catch(Exception e){
			e.printStackTrace();
		}
	  }
	
	private void showSelectDropoffScreen(){

		try {
			// The warning appears only when both fields are exactly "". A null in either one
			// passes this check.
			if ("".equals(AppManager.order.getPickupPublicPlaceId()) && "".equals(AppManager.order.getPickupAddress())) {
				UIHelper.showAlert(this, "Warning", "Select Recent Pickup Location.");
				return;
			}

			// In pickup edit mode, five pickup fields are copied to editOrder, and the user
			// returns to the edit screen.
			if (AppManager.isEditPickup) {

				AppManager.editOrder.setPickupPublicPlaceId(AppManager.order.getPickupPublicPlaceId());
				AppManager.editOrder.setPickupLocation(AppManager.order.getPickupLocation());
				AppManager.editOrder.setPickupAddress(AppManager.order.getPickupAddress());
				AppManager.editOrder.setPickupCity(AppManager.order.getPickupCity());
				AppManager.editOrder.setPickupState(AppManager.order.getPickupState());

				UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
			} else {
				// A pickup chosen here is marked as not from the airport before the drop-off
				// screen opens.
				AppManager.order.setAirportPickup(false);

				UIHelper.startActivityBringToFront(this, SelectDropoffActivity.class);
			}
		}catch(Exception e){
			Logger.v("SelectRecentPickupActivity", e);
		}
	}
}
