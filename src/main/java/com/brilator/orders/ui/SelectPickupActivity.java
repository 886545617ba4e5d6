package com.brilator.orders.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.GPSTracker;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;

/**It is used for selecting the pick up location for Taxi. Pick Up Locations are Airport,Common places,Recent Locations,Residence and Business
 */
public class SelectPickupActivity extends AppCompatActivity implements View.OnClickListener {


	/** onCreate of class.It sets appropriate layout to UI
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_pickup);//set a screen
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		Button airportButton = (Button) findViewById(R.id.button_airport_location);   //****** Show Airport Location Page
		airportButton.setOnClickListener(this);

		Button commonLocationButton = (Button) findViewById(R.id.button_my_common_location);   //****** Show Common Location Page
		commonLocationButton.setOnClickListener(this);
		
	
		Button recentLocationButton = (Button) findViewById(R.id.button_recent_locations);   //****** Show Recent Locations Page
		recentLocationButton.setOnClickListener(this);

		
		Button residenceButton = (Button) findViewById(R.id.button_residence);   //****** Show Residence Location Page
		residenceButton.setOnClickListener(this);
		
		Button businessButton = (Button) findViewById(R.id.button_business); //****** Show Business Location Page
		businessButton.setOnClickListener(this);
		
		Button backButton = (Button) findViewById(R.id.button_back); //****** Button Back Press Method
		backButton.setOnClickListener(this);

        Button findMeButton = (Button) findViewById(R.id.button_find_me);
        findMeButton.setOnClickListener(this);

	}


	/** ON resume method to perform the following actions.
	 * Reset order if not in edit mode.
	 * 
	 */
	@Override
	public void onResume(){
		super.onResume();
		AppManager.showPrecisionLaunchPopup = false;
		
		//if existing order is not immediate, reset it for the next new order.
		//we are keeping existing date and time if existing order is scheduled.
		if(!AppManager.order.isImmediate()){
			//existing order we are skipping is scheduled so we are going to make new order as schedule
			//now make new order as schedule and use old date and time
			String date,time;
			// A scheduled order is reset but keeps its date and time, so the next order is
			// scheduled for the same slot. An immediate order is not reset.
			date=AppManager.order.getDate();
			time=AppManager.order.getTime();

	
			AppManager.resetOrder();

			AppManager.order.setDate(date);
			AppManager.order.setTime(time);

		}
		// Outside pickup edit mode, editOrder is replaced with a fresh Order, dropping any earlier
		// edit data.
		if(!AppManager.isEditPickup){
			AppManager.editOrder=new Order();
		}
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
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				returnVal=true;
				break;
			case R.id.item_nav_home:
				returnVal=true;
				UIHelper.startActivityBringToFront(this, MainActivity.class);
				break;
			default :
				returnVal=super.onOptionsItemSelected(item);
		}

	    return returnVal;
	}
	
	/**OnClick listener (depends on view id)
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.button_airport_location:
				showAirportLocation();//go to airport screen
				break;
			case R.id.button_my_common_location:
				showCommonLocations();//go to common location screen
				break;
			case R.id.button_recent_locations:
				showRecentLocations();//go to recent Location screen
				break;
			case R.id.button_residence:
				showResidence();//go to residence
				break;
			case R.id.button_business:
				showBusinessSearch();//go to business search
				break;
			case R.id.button_back:
				moveToBackScreen(); //will come on screen from where  we came or to the back screen.
				break;
			case R.id.button_find_me:
				showMap();
				break;

		}
	}
	
	/**go to airport search screen.
	 */
	private void showAirportLocation()
	{
		boolean canOnWay=true;
		// The airport-to-airport and city 1155 checks apply only to editOrder in pickup edit mode.
		// A new order goes straight to the airport screen.
		if(AppManager.isEditPickup)
		{
			if(AppManager.editOrder.isAirportDropoff()){//user has already selected airport in drop off. so can not allow again.
				UIHelper.showAlert(this, "Warning", "Airport to Airport rides not Allowed.");
				canOnWay=false;
			}
			else if("1155".equals(AppManager.editOrder.getDestinationCity())){//destination city is Chicago.
				UIHelper.showAlert(this, "Warning", "Chicago to Airport rides not Allowed.");
				canOnWay=false;
			}
			
		}
		
		if(canOnWay)
		{
			UIHelper.startActivityBringToFront(this,AirportLocationActivity.class);
		}
	}
	
	/**go to common location screen.
	 */
	private void showCommonLocations(){
		UIHelper.startActivityBringToFront(this,SelectCommonPickupActivity.class);
	}
	/**go to Recent location screen.
	 */
	private void showRecentLocations(){
		UIHelper.startActivityBringToFront(this,SelectRecentPickupActivity.class);
	}
	
	/**Go To city selection activity.
	 */
	private void showResidence()
	{
		// True marks the city screen as choosing a pickup; the drop-off screen sets it false.
		AppManager.isResidencePickup = true;
		UIHelper.startActivityBringToFront(this,SelectCityActivity.class);
	}
	
	/**Go to business search screen.
	 */
	private void showBusinessSearch()
	{
		// True marks the business screen as choosing a pickup; the drop-off screen sets it false.
		AppManager.isbusinessPickup = true;
		UIHelper.startActivityBringToFront(this, BusinessCityActivity.class);
	}
	
	
	/**Move back to previous screen.
	 */
	private void moveToBackScreen(){
		super.onBackPressed();
	}

	GPSTracker gps ;

	/**Move to map screen, asking for location permission first if needed.
	 */
	private void showMap()
	{
		// When the permission is denied, it is requested instead of locating now.
		if(PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(SelectPickupActivity.this, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			    ActivityCompat.requestPermissions(SelectPickupActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        AppManager.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
		}
		else
		{
			findMe();
		}
	}

	private void findMe() {
		try {
			gps = new GPSTracker(SelectPickupActivity.this);
			// check if GPS enabled
			if (gps.canGetLocation()) {

				Log.d("Your Location", "latitude:" + gps.getLatitude()
						+ ", longitude: " + gps.getLongitude());
				
				// A pickup found from the current location is always marked immediate.
				AppManager.order.setImmediate(true);

				Intent mapActivity = new Intent(this,
						PlacesMapActivity.class);
				// PlacesMapActivity receives the position under these two extra keys; renaming one
				// breaks the hand-off.
				mapActivity.putExtra("user_latitude", gps.getLatitude());
				mapActivity.putExtra("user_longitude", gps.getLongitude());
				startActivity(mapActivity);
			} else {
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				AlertDialog alertDialog = new AlertDialog.Builder(SelectPickupActivity.this).create();
				alertDialog.setTitle("GPS Status");
				alertDialog.setMessage("Could not get location information. Please enable Location Access.");
				// OK opens the system location settings. If that screen cannot start, the error is
				// ignored and the dialog simply closes.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener()
				{
						public void onClick(DialogInterface dialog, int which) {
			               try{
			            	   Intent gpsSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(gpsSettingsIntent, 0);
			               }catch(Exception e){//do nothing			            	   
			               }
						}
					});
				alertDialog.show();										
			}

		} catch (Exception e) {
			// Any failure while locating is only logged, and the user stays on this screen.
			e.printStackTrace();
		}

	}
	
}
