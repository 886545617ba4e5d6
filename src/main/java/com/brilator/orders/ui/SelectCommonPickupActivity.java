package com.brilator.orders.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.brilator.orders.databeans.CustomerCommonPlaceDataBean;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This screen displays list of pre saved locations.
 * It allows to click on one location for selecting pickup location.
 */

public class SelectCommonPickupActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	ListView commonLocationsList 				=null; /** list view to display locations **/
	ArrayList<HashMap<String,String>> commonPickupsListItems 	=new ArrayList<HashMap<String,String>>(); /** list items list)*/
	/**
	 * Static, so the last clicked row outlives this activity instance and is reused to restore the
	 * list position; -1 means no row has been clicked yet.
	 */
	private static int locationSelectedIndex = -1;
	
	
	/** ON create set click listeners. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_select_common_pickup);//sets view on screen
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		//button back.
		Button backButton=(Button)findViewById(R.id.button_back);
		backButton.setOnClickListener(this);

		commonLocationsList=(ListView) findViewById(R.id.list_view_common_pickups);//get reference to list view
		commonLocationsList.setOnItemClickListener(this);
		
	}
	
	/**On resume, get customer common places configured by user. */
	@Override
	public void onResume(){
		super.onResume();

		showCustomerCommonPlaces();
	}
	
	/** Sets the options menu on Action Bar of the screen. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}
	
	/** Action Bar item selection listener. Defines appropriate action for selected item. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal=true;
		switch (item.getItemId()) {
			case R.id.item_nav_home:
				returnVal=true;
				UIHelper.startActivityBringToFront(this, MainActivity.class);
				break;
			default :
				returnVal=super.onOptionsItemSelected(item);
		}

        return returnVal;
	}
	

	/** OnClick Listener for all buttons on this screen. */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_back:
				showSelectPickupLocations();
				break;
		}
	}

	/**Get list of pre saved places by user and fill it in list view. */
	private void showCustomerCommonPlaces(){
 
		try{
			CustomerCommonPlaceDataBean ccpBean;
			HashMap<String,String> item;

			//clear list items.
			commonPickupsListItems.clear();

			List<CustomerCommonPlaceDataBean> commonPlaceList = AppManager.customerCommonPlaces;
			for (CustomerCommonPlaceDataBean commonPlace : commonPlaceList) {
				ccpBean = commonPlace;
				item = new HashMap<String, String>();
				item.put("placeName", ccpBean.getPlaceName());
				item.put("address", ccpBean.getStreet1() + ", " + ccpBean.getCity());
				commonPickupsListItems.add(item);
			}

			// Keys and view ids pair by position: placeName goes to cp_heading and address to
			// cp_subheading. onItemClick reads those same two views back.
			final String keys[]={"placeName","address"};
			final int ids[]={R.id.cp_heading,R.id.cp_subheading};
			
			final SimpleAdapter simpleAdapter=new SimpleAdapter(this, commonPickupsListItems, R.layout.common_places_view, keys, ids);
			//refresh list view with customer pre-saved places type of data.
			this.runOnUiThread(new Runnable(){
				public void run(){
					// remove old views from list.
					commonLocationsList.removeAllViewsInLayout();
					//set adapter to list view.
					commonLocationsList.setAdapter(simpleAdapter);
					if(locationSelectedIndex!=-1)
					{
						commonLocationsList.setSelection(locationSelectedIndex);
					}
				}
				}
			);
		}catch(Exception ex){

			return;
		}
	}
	
	/** Goes back to previous screen. */
	private void showSelectPickupLocations(){
		// Clears the pickup before leaving so a place chosen here does not stay set after going
		// back.
		resetCommonPlaceAddress();
		super.onBackPressed();
	}
	
	/** send user to next screen to select dropoff location*/
	private void showSelectDropoffScreen(){
        // An empty id means nothing is selected, which is the value resetCommonPlaceAddress
        // leaves.
        if("".equals(AppManager.order.getPickupCommonPlaceId())){
		//alert if nothing is selected
		UIHelper.showAlert(this, "Warning", "Select Common Pickup Location.");
		}
		else{
			// When editing, the pickup is copied into editOrder and the airport flag is not
			// touched. It is cleared only for a new order.
			if(AppManager.isEditPickup){
				//copy selected pickup common place into the edited order.
				AppManager.editOrder.setPickupCommonPlaceId(AppManager.order.getPickupCommonPlaceId());
				AppManager.editOrder.setPickupLocation(AppManager.order.getPickupLocation());
				AppManager.editOrder.setPickupAddress(AppManager.order.getPickupAddress());
				AppManager.editOrder.setPickupCity(AppManager.order.getPickupCity());
				AppManager.editOrder.setPickupState(AppManager.order.getPickupState());
				//send user to edit order screen.
				UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
				}else{
				//common place pickup is not an airport pickup
				AppManager.order.setAirportPickup(false);
				//send user to next screen
				UIHelper.startActivityBringToFront(this, SelectDropoffActivity.class);
			}
		}
	}

	/** Define action to perform on selecting one item from all pre saved common places*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String cityName = null;
		String placeName = ((TextView) view.findViewById(R.id.cp_heading))
				.getText().toString();
		// If the subheading cannot be read, cityName stays null and the match below uses the place
		// name alone.
		try{
		String[] searchText = ((TextView) view.findViewById(R.id.cp_subheading))
				.getText().toString().split(",");
		// The subheading is built as street, ", ", city, so the text after the last comma is the
		// city even if the street has commas. For example, "12 Main St, Elgin" gives "Elgin".
		cityName=searchText[searchText.length-1].trim();
		}catch(Exception ex){
			
		}
		
		locationSelectedIndex = position;

		List<CustomerCommonPlaceDataBean> commonPlaceList=AppManager.customerCommonPlaces;
		for (CustomerCommonPlaceDataBean commonPlace : commonPlaceList) {

			if (commonPlace.getPlaceName().equals(placeName)) {
				if(cityName!=null){
					// Several places can share a name in different towns, so a known city must
					// also match before a place is taken.
					if(!commonPlace.getCity().equals(cityName)){
						continue;
					}
				}
				
				// The same drop-off-only message is used for the "DROP OFF ONLY" city text and for
				// town id 904.
				String message = getString(R.string.err_dropoff_only_town);
				if (commonPlace.getCity().contains("DROP OFF ONLY")) {
					displayMessage(message);
					return;
				}
				
				
				String townId=AppManager.getTownId(commonPlace.getCity(), commonPlace.getState());
				if(townId!=null)
				{
					if("904".equals(townId))
					{
					displayMessage(message);
					return;
					}
				}

				// These places are listed but refused as pickups; each refusal returns before
				// anything is written to the order.
				if (commonPlace.getStreet1().contains("CAN NOT PICK UP HERE!")) {
					displayMessage("NO PICK UP FROM " + commonPlace.getPlaceName() + ", " + commonPlace.getCity());
					return;
				}
				if("Metra Train".equals(commonPlace.getPlaceName().trim()) && "Hanover Park".equals(commonPlace.getCity()))
				{
				displayMessage("NO PICK UP FROM " + commonPlace.getPlaceName() + ", " + commonPlace.getCity());
				return;
				}
				
				if("Metra Train".equals(commonPlace.getPlaceName()) && "Waukegan".equals(commonPlace.getCity()))
				{
				displayMessage("NO PICK UP FROM " + commonPlace.getPlaceName() + ", " + commonPlace.getCity());
				return;
				}
				
				AppManager.order.setPickupCommonPlaceId(commonPlace.getCommonPlaceId());
				AppManager.order.setPickupLocation(commonPlace
						.getPlaceName());
				AppManager.order.setPickupAddress(commonPlace
						.getStreet1());
				AppManager.order.setPickupState(commonPlace.getState());
                // A found town id is stored as the pickup city in place of the city name; the name
                // is only the fallback.
                if(townId!=null)
                {
                    AppManager.order.setPickupCity(townId);
                }
                else{
                    AppManager.order.setPickupCity(commonPlace.getCity());
                }
				break;
			}
		}

		// Reached when no rule above refused the place. The next step then depends only on the
		// common place id stored in the order.
		showSelectDropoffScreen();
	}
	
	
	/**Reset all previous selected common place address.*/
	private void resetCommonPlaceAddress(){
		// editOrder is cleared only in pickup edit mode; order is always cleared.
		if(AppManager.isEditPickup){
			AppManager.editOrder.setPickupCommonPlaceId("");
			AppManager.editOrder.setPickupLocation("");
			AppManager.editOrder.setPickupAddress("");
			AppManager.editOrder.setPickupCity("");
			AppManager.editOrder.setPickupState("");
		}
		AppManager.order.setPickupCommonPlaceId("");
		AppManager.order.setPickupLocation("");
		AppManager.order.setPickupAddress("");
		AppManager.order.setPickupState("");
		AppManager.order.setPickupCity("");
	}
	
	/**Method to display message.
	 * @param message text to show in the toast
	 */
	private void displayMessage(final String message)
	{
		try{
			this.runOnUiThread(new Runnable(){
				public void run(){
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
					UIHelper.displayToast(message, SelectCommonPickupActivity.this, layout,Toast.LENGTH_SHORT);	
				}
			});		
		}catch(Exception ex){
			return;
		}	
	}
}
