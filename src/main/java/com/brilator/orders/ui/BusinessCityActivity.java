/*
 * Lets the user pick the town for a business pickup or dropoff: a state radio pair picks which of
 * the town lists in AppManager fills a sorted, filterable list, and typing or tapping a town leads
 * to checking it in showAddressScreen. A town that passes is written into the shared AppManager
 * order or edit order, and SearchBusinessActivity is opened. Which order field is written depends
 * on the static AppManager flags isEditPickup, isEditDropoff and isbusinessPickup, checked in that
 * order. onResume rebuilds the list and fills the field from the order, so the field's text
 * watcher filters the list again on each return.
 */
package com.brilator.orders.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.Town;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusinessCityActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	// Constants
	private static final String TAG = "BusinessCityActivity";

	//Variables
	private static String stateSelected = "IL";

	//Views
	EditText editTextCity = null;
	ListView townsListView = null;
	/**
	 * Rebuilt on each fillTownsList call; the text watcher and the list both go through this
	 * field, so they always use the latest list.
	 */
	ArrayAdapter<String> adapter = null;
	/**
	 * Hidden by resetError and shown only when the typed text starts with the "mt" abbreviation.
	 */
	LinearLayout linearLayoutNext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_city);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// A new screen shows the layout's first state checked, so the state starts there too.
		stateSelected = "IL";

		//initialize views
		linearLayoutNext = (LinearLayout) findViewById(R.id.linear_layout_next);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);

		Button buttonNext = (Button) findViewById(R.id.button_next);
		buttonNext.setOnClickListener(this);

		RadioButton radioButtonState1 = (RadioButton) findViewById(R.id.radio_button_state1);
		radioButtonState1.setOnClickListener(this);

		RadioButton radioButtonState2 = (RadioButton) findViewById(R.id.radio_button_state2);
		radioButtonState2.setOnClickListener(this);

		townsListView = (ListView) findViewById(R.id.list_view_cities);
		townsListView.setOnItemClickListener(this);

		editTextCity = (EditText) findViewById(R.id.edit_text_city);
		// Each edit, including setText calls from onItemClick and setTownName, filters the adapter
		// by the lowercased text.
		editTextCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {

				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try {
							if(s != null && adapter != null) {
								String filter = s.toString().toLowerCase();
								// "mt. x" or "mt x" becomes "mount x" before filtering. A bare
								// "mt" or "mt." is left as is, but it still shows the next layout.
								if(filter.startsWith("mt. ") || filter.startsWith("mt ") || filter.equalsIgnoreCase("mt") || filter.equalsIgnoreCase("mt.")) {
									filter = filter.replace("mt. ","mount ").replace("mt ","mount ");
									linearLayoutNext.setVisibility(View.VISIBLE);
								}
								adapter.getFilter().filter(filter);
							}
						}catch(Exception e){}
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * The list is built here rather than in onCreate so a return to this screen uses the current
	 * state. resetError then fills the field, which filters that new list.
	 */
	@Override
	public void onResume(){
		super.onResume();
		fillTownsList();
		resetError();
	}
	
	//Option Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(BusinessCityActivity.this, MainActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The tapped row's text becomes the field text, and then the town is checked at once, as if
	 * Next were pressed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
		final String citySelected = ((TextView) view).getText().toString();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editTextCity.setText(citySelected);
				TextView textView = (TextView) view.findViewById(R.id.contacts_view_Target);
				textView.setTextColor(ContextCompat.getColor(BusinessCityActivity.this, R.color.black));
				showAddressScreen();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			moveToPreviousScreen();
			break;
		case R.id.button_next:
			showAddressScreen();
			break;
		// Each radio button sets the state code that fillTownsList and AppManager.getTownId use.
		case R.id.radio_button_state1:
			stateSelected = "IL";
			updateTownsList();
			break;
		case R.id.radio_button_state2:
			stateSelected = "WI";
			updateTownsList();
			break;
		}
	}

	/**
	 * "IL" reads townsState1; any other state code reads townsState2. The names are sorted, and a
	 * new adapter replaces the old one, so the list starts unfiltered.
	 */
	private void fillTownsList() {
		List<String> townsList = new ArrayList<String>();
		if("IL".equals(stateSelected)) {
			for (Town town : AppManager.townsState1) {
				townsList.add(town.getTownName());
			}
		}else{
			for (Town town : AppManager.townsState2) {
				townsList.add(town.getTownName());
			}
		}
		Collections.sort(townsList);
		adapter = new ArrayAdapter<String>(BusinessCityActivity.this, R.layout.view_contacts_layout, townsList);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				townsListView.removeAllViewsInLayout();
				townsListView.setAdapter(adapter);
			}
		});
	}

	/**
	 * Sets the shared flag to pickup before going back, so the next visit to this screen treats
	 * the town as a pickup.
	 */
	private void moveToPreviousScreen(){
		AppManager.isbusinessPickup = true;
		super.onBackPressed();
	}
	
	/**
	 * Town names come from the field, not the list, so typed and tapped names take the same path.
	 * Each failed check shows an error on the field and returns before any order is changed or any
	 * screen is opened.
	 */
	private void showAddressScreen(){
		String errorMsg = null;
		ForegroundColorSpan fcspan = new ForegroundColorSpan(Color.WHITE); 
		
		// The empty check runs on the untrimmed text, so text made only of spaces passes here and
		// is trimmed to an empty name.
		if (editTextCity != null && !"".equals(editTextCity.getText().toString())) {
			String cityName = editTextCity.getText().toString().trim();
			
			// Mount Prospect abbreviations
			if(cityName.equalsIgnoreCase("mt prospect") || cityName.equalsIgnoreCase("mt. prospect")) {
				cityName = "Mount Prospect";
			}
			
			// A null id means no town in the selected state has that name. For example, "mt.
			// prospect" was already rewritten to "Mount Prospect" before this lookup.
			String cityId = AppManager.getTownId(cityName, stateSelected);
			if(cityId == null){ //No city found
				errorMsg = getString(R.string.err_invalid_city_name);
				setErrorMessage(editTextCity, errorMsg, false);
				return;
			}
			
			// Editing an existing order stores the id in AppManager.citySelected and the state on
			// editOrder. Editing does not set the order's city field here.
			if(AppManager.isEditPickup){ 
				if("904".equals(cityId)){
					errorMsg = getString(R.string.err_dropoff_only_town);
					setErrorMessage(editTextCity, errorMsg, false);
	                return;
				}
				
				// The same id may not be both the pickup and the destination. This check is
				// applied to these two ids only.
				if("956".equals(AppManager.editOrder.getDestinationCity()) && "956".equals(cityId)) { //Waukegan
	                errorMsg = getString(R.string.err_waukegan_to_waukegan);
	                setErrorMessage(editTextCity, errorMsg, false);
	                return;
	            }
				
				if("1155".equals(AppManager.editOrder.getDestinationCity()) && "1155".equals(cityId)) { //Chicago
	                errorMsg = getString(R.string.err_chicago_to_chicago);
	                setErrorMessage(editTextCity, errorMsg, false);
	                return;
	            }
				
				AppManager.citySelected = cityId;
				AppManager.editOrder.setPickupState(stateSelected);
				
			}else if(AppManager.isEditDropoff) {
				
				if("956".equals(AppManager.editOrder.getPickupCity()) && "956".equals(cityId)) { //Waukegan
	                errorMsg = getString(R.string.err_waukegan_to_waukegan);
	                setErrorMessage(editTextCity, errorMsg, false);
	                return;
	            }
				if("1155".equals(AppManager.editOrder.getPickupCity()) && "1155".equals(cityId)) { //Chicago
	                errorMsg = getString(R.string.err_chicago_to_chicago);
	                setErrorMessage(editTextCity, errorMsg, false);
	                return;
	            }
				// A pickup at any of these three public place ids cannot go to town 1155.
				if(("316861".equals(AppManager.editOrder.getPickupPublicPlaceId()) || 
						"200318".equals(AppManager.editOrder.getPickupPublicPlaceId()) ||
						"320466".equals(AppManager.editOrder.getPickupPublicPlaceId())	) && "1155".equals(cityId)) {
					errorMsg = getString(R.string.err_airport_to_chicago);
					setErrorMessage(editTextCity, errorMsg, false);
					return;
				}
				AppManager.citySelected = cityId;
				AppManager.editOrder.setDestinationState(stateSelected);
			}else if(AppManager.isbusinessPickup){
				
				// Cleared before the checks below, so a business pickup turns off the airport flag
				// even when the town is then rejected.
				AppManager.order.setAirportPickup(false);
				
				if("904".equals(cityId)){
					errorMsg = getString(R.string.err_dropoff_only_town);
					setErrorMessage(editTextCity, errorMsg, false);
	                return;
				}
				
				if("956".equals(AppManager.order.getDestinationCity()) && "956".equals(cityId)) { //Waukegan
	                errorMsg = getString(R.string.err_waukegan_to_waukegan);
	                setErrorMessage(editTextCity, errorMsg, false);
	                return;
	            }
				
				if("1155".equals(AppManager.order.getDestinationCity()) && "1155".equals(cityId)) { //Chicago
	                errorMsg = getString(R.string.err_chicago_to_chicago);
	                setErrorMessage(editTextCity, errorMsg, false);
	                return;
	            }
				
				AppManager.order.setPickupCity(cityId);
				AppManager.order.setPickupState(stateSelected);
			}else{
				
				if("956".equals(AppManager.order.getPickupCity()) && "956".equals(cityId)) { //Waukegan
	                errorMsg = getString(R.string.err_waukegan_to_waukegan);
	                setErrorMessage(editTextCity, errorMsg, false);
	                return;
	            }
				if("1155".equals(AppManager.order.getPickupCity()) && "1155".equals(cityId)) { //Chicago
	                errorMsg = getString(R.string.err_chicago_to_chicago);
	                setErrorMessage(editTextCity, errorMsg, false);
	                return;
	            }
				// A new dropoff is rejected for town 1155 when the order's pickup is an airport.
				if(AppManager.order.isAirportPickup() && "1155".equals(cityId)) {
					errorMsg = getString(R.string.err_airport_to_chicago);
					setErrorMessage(editTextCity, errorMsg, false);
					return;
				}
				AppManager.order.setDestinationCity(cityId);
				AppManager.order.setDestinationState(stateSelected);
			}
			
			// Runs only after one of the four branches has written the town and state.
			UIHelper.startActivityBringToFront(BusinessCityActivity.this, SearchBusinessActivity.class);
		}else{	
			errorMsg = getString(R.string.err_invalid_city_name);
			setErrorMessage(editTextCity, errorMsg, false);
		}
	}
	
	private void updateTownsList(){
		fillTownsList();
	}
	
	/**
	 * Runs on each resume. The error is cleared, the next layout is hidden, and the field is
	 * refilled from the saved order.
	 */
	private void resetError() {
		setErrorMessage(editTextCity, null, false);
		linearLayoutNext.setVisibility(View.GONE);
		setTownName();
	}
	
	/**
	 * UI work is posted through runOnUiThread, and any exception thrown while posting is
	 * swallowed. resetError passes a null message.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		try{
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				}
			});
		}catch(Exception e){}
	}

	private void setTownName() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String boroughName = null;

				// This reads AppManager.order even in edit mode, so editing an order does not
				// prefill the field from editOrder. If no name is found, the field is set to empty
				// text, which shows the whole list.
				if(AppManager.isbusinessPickup)
					boroughName = AppManager.getTownName(AppManager.order.getPickupCity(),null);
				else
					boroughName = AppManager.getTownName(AppManager.order.getDestinationCity(),null);

				if(boroughName != null)
					editTextCity.setText(boroughName);
				else
					editTextCity.setText("");
			}
		});
	}
}
