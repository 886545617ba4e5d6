/*
 * Lets the user pick a pickup or destination town from a state's town list and checks the choice
 * against the order being built or edited before moving on to the residence address screen.
 * onResume fills the list for the current state in stateSelected and restores the text box from
 * the order. Typing filters the list through the adapter, while a list tap or the next button
 * sends the text to showAddressScreen. That method looks up the town id and applies rules chosen
 * by the static AppManager flags, writing into AppManager.order or AppManager.editOrder. The state
 * radio buttons only swap stateSelected and rebuild the list.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.Town;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * City Selection.
 *
 */
public class SelectCityActivity extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the town name typed or tapped; showAddressScreen reads it, and setTownName and
     * onItemClick write to it.
     */
    EditText editTextCity = null;
    ListView townsListView = null;
    /**
     * Replaced on every fillTownsList call; the text watcher skips filtering while it is still
     * null.
     */
    ArrayAdapter<String> adapter = null;
    /**
     * Static, so the state choice is shared by every instance and decides which AppManager town
     * list is shown and which state is passed to the town id lookup.
     */
    private static String stateSelected = "";

    /**
     * Hidden by resetError on each resume and shown only when the typed text is a "mt" form.
     */
    LinearLayout linearLayoutNext = null;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_select_city);

	ActionBar actionBar = getSupportActionBar();

	actionBar.setDisplayShowTitleEnabled(true);

	// Each new instance starts on the first state's list, whatever an earlier instance left in the
	// static field.
	stateSelected = "IL";

	linearLayoutNext = (LinearLayout) findViewById(R.id.linear_layout_next);

	Button butnBack = (Button) findViewById(R.id.button_back);
	Button butnNext = (Button) findViewById(R.id.button_next);
	RadioButton rbState1 = (RadioButton) findViewById(R.id.radio_button_state1);
	RadioButton rbState2 = (RadioButton) findViewById(R.id.radio_button_state2);
	townsListView = (ListView) findViewById(R.id.list_view_cities);
	townsListView.setOnItemClickListener(this);
	townsListView.setFastScrollEnabled(true);

	butnBack.setOnClickListener(this);
	butnNext.setOnClickListener(this);
	rbState1.setOnClickListener(this);
	rbState2.setOnClickListener(this);

	editTextCity = (EditText) findViewById(R.id.edit_text_city);

	// The filter runs on every keystroke; only onTextChanged does work.
	editTextCity.addTextChangedListener(new TextWatcher() {

	    public void afterTextChanged(Editable s) {

	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    public void onTextChanged(final CharSequence s, int start, int before,
		    int count) {
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
			try {
			    if (s != null && adapter!=null) {
				String text = s.toString().toLowerCase();

				// The list holds full names, so a typed "mt." or "mt" prefix is rewritten before
				// filtering. For example, "Mt. Pro" is lowercased to "mt. pro" and becomes "mount
				// pro". A bare "mt" or "mt." has no trailing space, so it is not rewritten, but it
				// still reveals the next button.
				if (text.startsWith("mt. ") || text.startsWith("mt ")
				|| text.equalsIgnoreCase("mt") || text.equalsIgnoreCase("mt.")) {
				    text = text.replace("mt. ", "mount ")
					    .replace("mt ", "mount ");
				    linearLayoutNext.setVisibility(View.VISIBLE);
				}
				adapter.getFilter().filter(text);
			    }
			} catch (Exception e) {

			}
		    }
		});
	    }
	});
    }

    @Override
    public void onResume() {

	super.onResume();

	fillTownsList();

	resetError();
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

		UIHelper.startActivityBringToFront(SelectCityActivity.this,
			MainActivity.class);
		return true;

	    default:

		return super.onOptionsItemSelected(item);
	}
    }

    public void onItemClick(AdapterView<?> a, final View v, int position, long id) {

	// The row view is the TextView itself, so its text is the town name exactly as listed.
	final String citySelected = ((TextView) v).getText().toString();
	runOnUiThread(new Runnable() {

	    public void run() {

		// The tapped name is copied into the text box first because showAddressScreen reads only
		// the text box, not the list position.
		editTextCity.setText(citySelected);

		TextView view = (TextView) v
			.findViewById(R.id.contacts_view_Target);

		view.setTextColor(ContextCompat.getColor(SelectCityActivity.this, R.color.black));

		showAddressScreen();
	    }
	});
    }

    public void onClick(View view) {

	switch (view.getId()) {

	    case R.id.button_back:

		moveToPreviousScreen();
		break;

	    case R.id.button_next:

		showAddressScreen();
		break;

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
     * Method is used to fill city list in Alphabetical order.
     *
     */
    private void fillTownsList() {

	List<String> list = new ArrayList<String>();

	// Any value other than "IL" falls to the second state's list.
	if ("IL".equals(stateSelected)) {	//IL

	    for(Town town: AppManager.townsState1)
		list.add(town.getTownName());

	}
	else {	// WI

	    for(Town town: AppManager.townsState2)
		list.add(town.getTownName());

	}

	// Drop-off only towns cannot be chosen as a pickup
	if (AppManager.isResidencePickup || AppManager.isEditPickup) {

	    list.remove("Rosemont-DROP OFF ONLY");
	    list.remove("Rosemont");
	}

	// Sorting uses natural String order, so it is case-sensitive and the list order does not
	// depend on the AppManager list order.
	Collections.sort(list);

	adapter = new ArrayAdapter<String>(this,
		R.layout.view_contacts_layout, list);

	runOnUiThread(new Runnable() {
	    public void run() {

		// Clears the old rows before the new adapter is attached, so rows from the other state's
		// list are not left behind.
		townsListView.removeAllViewsInLayout();
		townsListView.setAdapter(adapter);
	    }
	});
    }

    class MyAdapter extends ArrayAdapter < String > {

	@SuppressWarnings("unchecked")
	public MyAdapter(Context context, int textViewResourceId,
		List<String> list) {

	    super(context, textViewResourceId, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    return null;
	}
    }

    private void moveToPreviousScreen() {

	// Leaving this screen always puts the flow back into residence pickup mode.
	AppManager.isResidencePickup = true;

	super.onBackPressed();
    }

    /**
     * Method is called when user selected a city, either from the list or
     * by tapping "next" button.
     *
     */
    private void showAddressScreen() {

	String townId = null;

	// A null field or empty text leaves townId null, so the invalid-city error below is shown.
	if (editTextCity != null && !"".equals(editTextCity.getText().toString())) {

	    String cityName = editTextCity.getText().toString().trim();

	    // Only the exact "mt prospect" forms are normalised here. Other "mt" names are matched by
	    // the lookup as typed, after trimming.
	    if (cityName.equalsIgnoreCase("mt prospect") || cityName.equalsIgnoreCase("mt. prospect"))
		cityName = "Mount Prospect";

	    townId = AppManager.getTownId(cityName, stateSelected);

	}

	// A name that the state's list does not contain gives no id, and the user stays on this screen
	// with an error on the field.
	if (townId == null) {

	    String errorMsg = getString(R.string.err_invalid_city_name);

	    setErrorMessage(editTextCity, errorMsg, false);

	    return;
	}

	// Branches are tried in this order: edit pickup, edit drop-off, new residence pickup, and
	// otherwise new destination. Each rule that fails sets the error and returns before anything
	// is saved.
	if(AppManager.isEditPickup) {

	    // Town "904" is refused as a pickup here and in the residence branch, which matches the
	    // removal of the drop-off-only entries in fillTownsList.
	    if("904".equals(townId)) {

		String errorMsg = getString(R.string.err_dropoff_only_town);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }
	    else if("956".equals(AppManager.editOrder.getDestinationCity()) && "956".equals(townId)) {

		String errorMsg = getString(R.string.err_waukegan_to_waukegan);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }
	    else if("1155".equals(AppManager.editOrder.getDestinationCity()) && "1155".equals(townId)) {

		String errorMsg = getString(R.string.err_chicago_to_chicago);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }

	    // An edited town goes into AppManager.citySelected, not into editOrder's city, while the
	    // state is written straight onto editOrder.
	    AppManager.citySelected = townId;
	    AppManager.editOrder.setPickupState(stateSelected);
	}
	else if(AppManager.isEditDropoff) {

	    if("956".equals(AppManager.editOrder.getPickupCity()) && "956".equals(townId)) {

		String errorMsg = getString(R.string.err_waukegan_to_waukegan);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }
	    else if("1155".equals(AppManager.editOrder.getPickupCity()) && "1155".equals(townId)) {

		String errorMsg = getString(R.string.err_chicago_to_chicago);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }
	    else if(("316861".equals(AppManager.editOrder.getPickupPublicPlaceId())
		    || "200318".equals(AppManager.editOrder.getPickupPublicPlaceId())
		    || "320466".equals(AppManager.editOrder.getPickupPublicPlaceId()))
		    && "1155".equals(townId)) {

		String errorMsg = getString(R.string.err_airport_to_chicago);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }
	    AppManager.citySelected = townId;
	    AppManager.editOrder.setDestinationState(stateSelected);
	}
	else if (AppManager.isResidencePickup) {	//Residential Address

	    // Choosing a residence pickup clears the airport pickup flag, which the destination branch
	    // later reads.
	    AppManager.order.setAirportPickup(false);

	    if("904".equals(townId)) {

		String errorMsg = getString(R.string.err_dropoff_only_town);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }
	    AppManager.order.setPickupCity(townId);
	    AppManager.order.setPickupState(stateSelected);
	}
	else {

	    if("956".equals(AppManager.order.getPickupCity()) && "956".equals(townId)) {

		String errorMsg = getString(R.string.err_waukegan_to_waukegan);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }
	    else if("1155".equals(AppManager.order.getPickupCity()) && "1155".equals(townId)) {

		String errorMsg = getString(R.string.err_chicago_to_chicago);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }
	    else if(AppManager.order.isAirportPickup() && "1155".equals(townId)) {

		String errorMsg = getString(R.string.err_airport_to_chicago);
		setErrorMessage(editTextCity, errorMsg, false);
		return;
	    }

	    AppManager.order.setDestinationCity(townId);
	    AppManager.order.setDestinationState(stateSelected);
	}

	// Set only after every check has passed, so a refused choice leaves the flag as it was.
	if("1155".equals(townId))
	    AppManager.isChicagoCitySelected = true;
	else
	    AppManager.isChicagoCitySelected = false;

	// Show residence address screen
	UIHelper.startActivityBringToFront(SelectCityActivity.this,
		ResidenceAddressActivity.class);
    }

    /**
     * Method is used to update City List depending of state Selected
     *
     */
    private void updateTownsList() {

	fillTownsList();
    }

    private void resetError() {

	// A null message clears any error left on the field from an earlier attempt.
	setErrorMessage(editTextCity, null, false);

	linearLayoutNext.setVisibility(View.GONE);

	setTownName();
    }

    private void setErrorMessage(final EditText et, final String message, final boolean isFocused) {

	try {
	    runOnUiThread(new Runnable() {

		@Override
		public void run() {

		    UIHelper.setErrorMessage(et, message,
			    isFocused);
		}
	    });
	}
	catch (Exception e) {

	}
    }

    /**
     * Method is used to set townName in Town EditBox.
     *
     */
    private void setTownName() {

	runOnUiThread(new Runnable() {

	    @Override
	    public void run() {

		String townName;

		// Getting the town name with a null state fills the box from the pickup city in residence
		// pickup mode, and from the destination city otherwise. An unknown or empty id gives an
		// empty box.
		if (AppManager.isResidencePickup) //Residential Address
		    townName = AppManager.getTownName(AppManager.order.getPickupCity(), null);
		else
		    townName = AppManager.getTownName(AppManager.order.getDestinationCity(), null);

		if (townName != null) {

		    editTextCity.setText(townName);
		}
		else
		    editTextCity.setText("");

	    }
	});
    }
}
