/*
 * Lists the customer's saved common places so that one can be chosen as the drop-off, then routes
 * the order to its next step. onResume rebuilds the list from AppManager.customerCommonPlaces on
 * each resume. A row tap maps the row back to a place by name and city, checks it against the
 * pickup and copies its fields into AppManager.order. showOrderDetailScreen then copies them into
 * editOrder in edit mode, or picks the next screen by order type. The back button clears those
 * drop-off fields on both orders before returning.
 */
package com.brilator.orders.ui;

import android.os.Bundle;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerCommonPlaceDataBean;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Common Drop-off Location Activity.
 *
 */
public class SelectCommonDropoffLocationActivity extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    ListView commonLocationsList = null;

    /**
     * Each entry maps "placeName" and "address" to the heading and subheading views of one row. It
     * is cleared and refilled on every resume.
     */
    ArrayList<HashMap<String, String>> commonPickupsListItems = new ArrayList<HashMap<String, String>>();

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_select_common_dropoff);

	ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayShowTitleEnabled(true);

	Button butnBack = (Button) findViewById(R.id.button_back);

	butnBack.setOnClickListener(this);

	commonLocationsList = (ListView) findViewById(R.id.list_view_common_dropoff);

	commonLocationsList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {

	super.onResume();
	showCustomerCommonPlaces();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

	// Inflate the menu
	getMenuInflater().inflate(R.menu.home_option_menu, menu);

	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

	switch (item.getItemId()) {

	    case R.id.item_nav_home:

		UIHelper.startActivityBringToFront(SelectCommonDropoffLocationActivity.this, MainActivity.class);

		return true;

	    default:

		return super.onOptionsItemSelected(item);
	}
    }

    public void onClick(View view) {

	switch (view.getId()) {

	    case R.id.button_back:

		// Despite its name, this clears the chosen drop-off and goes back.
		showDropoffLocations();

		break;
	}
    }

    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

	String placeName 	= ((TextView) v.findViewById(R.id.cp_heading)).getText().toString();
	String city 		= null;

	try {
	    // The subheading was built as street1 + ", " + city, so the last comma part is the city.
	    // For example, "100 Oak Ave, Springfield" splits into two parts and gives "Springfield".
	    // If that read fails, city stays null and places are matched by name alone.
	    String parts[] 	= ((TextView) v.findViewById(R.id.cp_subheading)).getText().toString().split(",");
	    city 		= parts[parts.length - 1].trim();
	}
	catch (Exception e) {

	}

	for (CustomerCommonPlaceDataBean place: AppManager.customerCommonPlaces) {

	    // Only the first place whose name and city both match is used.
	    if (place.getPlaceName().equals(placeName) && (city == null || place.getCity().equals(city))) {

		// Choosing the place already set as the pickup is refused with an alert, and the order is
		// left unchanged.
		if (place.getCommonPlaceId().equals(AppManager.order.getPickupCommonPlaceId())) {

		    UIHelper.showAlert(SelectCommonDropoffLocationActivity.this, "Error:", "Pickup and Drop off cannot be same.");
		    return;
		}

		// The town id is used only for the same-town check. The order stores the place's own city
		// text, not this id.
		String townId = AppManager.getTownId(city, place.getState());

		if (townId != null && "1155".equals(AppManager.order.getPickupCity()) && "1155".equals(townId)) {

		    displayMessage(getString(R.string.err_chicago_to_chicago));

		    return;
		}

		AppManager.order.setDestCommonPlaceId(place.getCommonPlaceId());
		AppManager.order.setDropoffLocation(place.getPlaceName());
		AppManager.order.setDropoffAddress(place.getStreet1());
		AppManager.order.setDestinationCity(place.getCity());
		AppManager.order.setDestinationState(place.getState());

		break;
	    }
	}

	// This runs even when no place matched. In that case the order's drop-off id may still be the
	// empty value set by resetCommonPlace, and the warning is shown.
	showOrderDetailScreen();
    }

    /**
     * Method is used to show customers Common Places.
     *
     */
    private void showCustomerCommonPlaces() {

	try {
	    commonPickupsListItems.clear();

	    // Using a simple adapter to implement a list view:
	    HashMap<String, String> item 	= null;

	    for (CustomerCommonPlaceDataBean commonPlace : AppManager.customerCommonPlaces) {

		item 						= new HashMap<String, String>();

		item.put("placeName", commonPlace.getPlaceName());
		// This format is what onItemClick splits on to find the city again.
		item.put("address", commonPlace.getStreet1() + ", " + commonPlace.getCity());

		commonPickupsListItems.add(item);
	    }

	    // Creating Adapter for list view:
	    String[] from 				= {"placeName", "address"};

	    int[] to 					= {R.id.cp_heading,	R.id.cp_subheading};

	    final SimpleAdapter simpleAdapter = new SimpleAdapter(this, commonPickupsListItems, R.layout.common_places_view, from, to);

	    runOnUiThread(new Runnable() {

		public void run() {

		    commonLocationsList.removeAllViewsInLayout();

		    commonLocationsList.setAdapter(simpleAdapter);
		}
	    });
	}
	catch (Exception e) {

	}
    }

    /**
     * Clears the selected drop-off and returns to the previous screen.
     *
     */
    private void showDropoffLocations() {

	resetCommonPlace();

	super.onBackPressed();
    }

    /**
     * Stores the selected drop-off and moves on to the next screen.
     *
     */
    private void showOrderDetailScreen() {

	// This point user has not selected address. Show error
	if("".equals(AppManager.order.getDestCommonPlaceId())) {

	    UIHelper.showAlert(SelectCommonDropoffLocationActivity.this, "Warning",	"Select Dropoff Location.");

	    return;
	}

	// Edit mode copies the five drop-off fields from the working order into editOrder and returns
	// to the edit screen. Otherwise the next screen depends on whether the order is a delivery,
	// then on whether it is immediate.
	if (AppManager.isEditDropoff) {

	    AppManager.editOrder.setDestCommonPlaceId(AppManager.order.getDestCommonPlaceId());
	    AppManager.editOrder.setDropoffLocation(AppManager.order.getDropoffLocation());
	    AppManager.editOrder.setDropoffAddress(AppManager.order.getDropoffAddress());
	    AppManager.editOrder.setDestinationCity(AppManager.order.getDestinationCity());
	    AppManager.editOrder.setDestinationState(AppManager.order.getDestinationState());

	    UIHelper.startActivityBringToFront(SelectCommonDropoffLocationActivity.this, EditOrderActivity.class);
	}
	else if (AppManager.order.isDeliveryOrder()) {

	    UIHelper.startActivityBringToFront(SelectCommonDropoffLocationActivity.this, HowToPayActivity.class);
	}
	else if (AppManager.order.isImmediate()) {

	    UIHelper.startActivityBringToFront(SelectCommonDropoffLocationActivity.this, OrderDetailActivity.class);
	}
	else {

	    UIHelper.startActivityBringToFront(SelectCommonDropoffLocationActivity.this, PickupupTimeActivity.class);
	}
    }

    /**
     * Method is called when user tap on back button and dropoff details are
     * cleared/reset.
     *
     */
    private void resetCommonPlace() {

	// The working order is always cleared, and editOrder is cleared as well only in edit drop-off
	// mode.
	if (AppManager.isEditDropoff) {

	    AppManager.editOrder.setDestCommonPlaceId("");
	    AppManager.editOrder.setDropoffLocation("");
	    AppManager.editOrder.setDropoffAddress("");
	    AppManager.editOrder.setDestinationCity("");
	    AppManager.editOrder.setDestinationState("");
	}

	AppManager.order.setDestCommonPlaceId("");
	AppManager.order.setDropoffLocation("");
	AppManager.order.setDropoffAddress("");
	AppManager.order.setDestinationCity("");
	AppManager.order.setDestinationState("");
    }

    /**
     * Displays Error message through toast.
     *
     * @param message
     */
    private void displayMessage(final String message) {


	try {

	    runOnUiThread(new Runnable() {

		@Override
		public void run() {

		    // Show message
		    View layout = getLayoutInflater().inflate(R.layout.toast_layout,
			    (ViewGroup) findViewById(R.id.toast_layout_root));

		    UIHelper.displayToast(message,
			    SelectCommonDropoffLocationActivity.this, layout,
			    Toast.LENGTH_SHORT);
		}
	    });
	}
	catch (Exception e) {

	}
    }
}
