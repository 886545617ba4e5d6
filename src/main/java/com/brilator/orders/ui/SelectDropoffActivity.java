package com.brilator.orders.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;

/**
 * This class serves a single activity and leads user to next screen from setting drop off location.
 * User provide dropoff details. 
 */

public class SelectDropoffActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText	etDropOffInstructions=null;// edit text box for drop off instructions.
	private RelativeLayout dropLayout =null;// drop layout view.
	private TextView txtViewGrantedLbl=null,txtViewGrantedText=null;
	
	private Button btnAirport = null, btnBack = null;

    private RadioButton rbInPerson,rbCurbside;

	/** OnCreate. initializes all views on this screen.
	 *  Set listeners for buttons */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_dropoff);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		etDropOffInstructions = (EditText) findViewById(R.id.txt_field_special_instructions);
		dropLayout = (RelativeLayout) findViewById(R.id.layout_delivery_dropOff);
		
		txtViewGrantedLbl = (TextView) findViewById(R.id.text_view_guaranteed_rate_label);
		txtViewGrantedText = (TextView) findViewById(R.id.text_view_guaranteed_rate);
		
		btnAirport = (Button) findViewById(R.id.button_airport_location);
		btnAirport.setOnClickListener(this);
		
		btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		
		Button commonLocationButton = (Button) findViewById(R.id.button_my_common_location);
		commonLocationButton.setOnClickListener(this);
		
		Button recentLocationsButton = (Button) findViewById(R.id.button_recent_locations);
		recentLocationsButton.setOnClickListener(this);
		
		Button residenceButton = (Button) findViewById(R.id.button_residence);
		residenceButton.setOnClickListener(this);
		
		Button businessButton = (Button) findViewById(R.id.button_business);
		businessButton.setOnClickListener(this);

        rbInPerson = (RadioButton) findViewById(R.id.rb_in_person);
        rbCurbside = (RadioButton) findViewById(R.id.rb_curbside);

        rbInPerson.setOnClickListener(this);
        rbCurbside.setOnClickListener(this);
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
	
	
	/**On Resume, we check if user needs to take order for delivery, we set the fields on or off.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		AppManager.showReturnRidePopup=false;

		// Each branch sets every toggled view, so the screen is right whatever the previous visit
		// showed. Delivery orders get the instruction fields and lose the airport option, rate and
		// back button. Other orders get the reverse.
		if (AppManager.order.isDeliveryOrder()){
			setVisibilityVisible(dropLayout);
			
			setVisibilityGone(btnAirport);
			setVisibilityGone(txtViewGrantedLbl);
			setVisibilityGone(txtViewGrantedText);
			
			setVisibilityGone(btnBack);
		}
		else{
			setVisibilityGone(dropLayout);
			
			setVisibilityVisible(btnAirport);
			setVisibilityVisible(txtViewGrantedLbl);
			setVisibilityVisible(txtViewGrantedText);
			
			setVisibilityVisible(btnBack);
		}
	}
	
	/**OnClick listener (depends on view id)
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.button_airport_location:
			showAirportLocation();//go to airport location
			break;
		case R.id.button_back:
			moveToPreviousScreen(); 
			break;
		case R.id.button_my_common_location:
			// For delivery orders the instructions are saved, and a delivery type must be chosen,
			// before any of the four location screens opens. The instructions are saved even when
			// the check fails.
			if (AppManager.order.isDeliveryOrder()) {
				setDeliveryDropOffDetails();
				if(!checkDeliveryOptionSelection())
				{return;	
				}
			}
			showCommonLocations();
			break;
		case R.id.button_recent_locations:
			if (AppManager.order.isDeliveryOrder()) {
				setDeliveryDropOffDetails();
				if(!checkDeliveryOptionSelection())
				{return;	
				}
			}
			showRecentLocations();
			break;
		case R.id.button_residence:
			if (AppManager.order.isDeliveryOrder()) {
				setDeliveryDropOffDetails();
				if(!checkDeliveryOptionSelection())
				{return;	
				}
			}
			showSelectCityScreen();//go to residence
			break;
		case R.id.button_business:
			if (AppManager.order.isDeliveryOrder()) {
				setDeliveryDropOffDetails();
				if(!checkDeliveryOptionSelection())
				{return;	
				}
			}
			showBusinessSearch();//go to business search
			break;

            // The radio buttons write straight into the order's delivery bean, so the choice is
            // kept even if no location button is pressed.
            case R.id.rb_curbside:
                AppManager.order.getDeliveryBean().setInPersonDelivery(false);
                break;

            case R.id.rb_in_person:
                AppManager.order.getDeliveryBean().setInPersonDelivery(true);
                break;
		}
		
	}
	
	/**To set delivery drop off details from pre-filled edit fields.
	 */
	private void setDeliveryDropOffDetails(){		
		// Copies the current text as is, including an empty field.
		AppManager.order.getDeliveryBean().setDropOffInstructions(etDropOffInstructions.getText().toString());
	}
	
	/**Go to airport location screen. Before send perform validation.
	 */
	private void showAirportLocation(){
        boolean canOnWay=true;
		
		// The new order's pickup decides whether an airport drop-off is allowed.
		if(AppManager.order.isAirportPickup()){//user has already selected airport in pick up. so can not allow again.
			UIHelper.showAlert(this, "Warning", "Airport to Airport rides not Allowed.");
			canOnWay=false;
		}
		else if("1155".equals(AppManager.order.getPickupCity())){//pickup city is Chicago.
			UIHelper.showAlert(this, "Warning", "Chicago to Airport rides not Allowed.");
			canOnWay=false;
		}
		
		// In drop-off edit mode the pickup of editOrder is checked as well. Each check can only
		// clear canOnWay, so any failed check blocks the airport screen and more than one alert
		// may show.
		if(AppManager.isEditDropoff){
			//if user has already selected this place in edit order.
			if(AppManager.editOrder.isAirportPickup()){
				UIHelper.showAlert(this, "Warning", "Airport to Airport rides not Allowed.");
				canOnWay=false;
			}
			else if("1155".equals(AppManager.editOrder.getPickupCity())){
				UIHelper.showAlert(this, "Warning", "Chicago to Airport rides not Allowed.");
				canOnWay=false;
			}
		}

		
		if(canOnWay){
			//send user to next screen
			UIHelper.startActivityBringToFront(this,AirportDropOffActivity.class);
		}
	}
	
	
	/**Go to common location screen.
	 */
	private void showCommonLocations(){
		UIHelper.startActivityBringToFront(this,SelectCommonDropoffLocationActivity.class);
	}
	
	/**Go to recent location screen.
	 */
	private void showRecentLocations(){
		UIHelper.startActivityBringToFront(this,SelectRecentDropoffActivity.class);
	}
	
	/**Go To city selection activity.
	 */
	private void showSelectCityScreen(){		
		// The pickup screen sets this true before opening the same city screen. False here marks
		// the drop-off path.
		AppManager.isResidencePickup = false;
		UIHelper.startActivityBringToFront(this,SelectCityActivity.class);
	}

	/**Go to business location screen.
	 */
	private void showBusinessSearch() {
		// False marks the drop-off path; the pickup screen sets it true before opening the same
		// business screen.
		AppManager.isbusinessPickup = false;
		UIHelper.startActivityBringToFront(this, BusinessCityActivity.class);
	}
	
	/**go to previous screen.
	 */
	private void moveToPreviousScreen(){
		super.onBackPressed();
	}
	
	
	/** Makes the given view as gone view.
	 * @param view- view to make gone.
	 */
	private void setVisibilityGone(View view)
    {
        view.setVisibility(View.GONE);     
    }
    /** Makes the given view as visible view.
     * @param view- view to make visible.
     */
    private void setVisibilityVisible(View view)
    {
        view.setVisibility(View.VISIBLE);
    }

	/** Checks that a delivery type is chosen; shows a toast otherwise. */
	private boolean checkDeliveryOptionSelection()
	{
boolean flag=true;
	// Either radio button passes. When neither is checked, false is returned and a toast explains
	// why.
	if(!rbCurbside.isChecked() && !rbInPerson.isChecked())
	{
		flag = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				UIHelper.displayToast("Please select delivery type choice to continue", SelectDropoffActivity.this, layout, Toast.LENGTH_SHORT);

			}
		});		
	}		
	return flag;
	}   
}
