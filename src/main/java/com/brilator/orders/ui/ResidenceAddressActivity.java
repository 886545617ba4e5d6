/*
 * Collects a street address for the current order's pickup or drop-off, suggests street names
 * while the user types, and writes the chosen address into shared order state held in AppManager.
 * Each edit of the first street field restarts a one-second timer. When the timer fires, the house
 * number is split from the street name and a street search is sent. The reply fills a shared list,
 * which is shown in a list view, and picking a row fills the field and hides the list. Next or the
 * keyboard action saves the fields into either the new order or the order being edited, chosen by
 * AppManager flags, and then opens the next screen.
 */
package com.brilator.orders.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResidenceAddressActivity extends AppCompatActivity implements OnClickListener, OnEditorActionListener {

	// member variables
	EditText editTextStreet = null;
	EditText editTextStreet2 = null;
	EditText editTextSpecialInstruction = null;
	ListView listViewStreet = null;
	/**
	 * Holds the pending search countdown so each keystroke can cancel the previous one, and only
	 * the last edit inside one second leads to a search.
	 */
	private CountDownTimer addressSearchTimer = null;
	LinearLayout linearLayoutStreetSearch = null;
	LinearLayout parent = null;
	final ForegroundColorSpan atcspan = new ForegroundColorSpan(Color.WHITE);

	/**
	 * Built lazily by updateStreetListView over AppManager.streetList, then set back to null by
	 * resetStreetListView so the next non-empty result builds and attaches a fresh one.
	 */
	ArrayAdapter<String> adapter = null;
	/**
	 * Refers to AppManager.streetList while suggestions are shown, and to a new empty list after a
	 * reset.
	 */
	List<String> streetList = null;

	private final String TAG = "ResidenceActivity";


	// ---- Overrides ----

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_residence_address);

		getSupportActionBar().setDisplayShowTitleEnabled(true);

		Button buttonNext, buttonBack;
		buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);

		buttonNext = (Button) findViewById(R.id.button_next);
		buttonNext.setOnClickListener(this);

		parent = (LinearLayout) findViewById(R.id.parent_linear_layout);
		linearLayoutStreetSearch = (LinearLayout) findViewById(R.id.linear_layout_to_hide);
		editTextStreet = (EditText) findViewById(R.id.edit_text_street1_address);
		editTextStreet2 = (EditText) findViewById(R.id.edit_text_street2_address);
		editTextSpecialInstruction = (EditText) findViewById(R.id.edit_text_special_instructions_address);

		editTextStreet2.setOnEditorActionListener(this);
		editTextSpecialInstruction.setOnEditorActionListener(this);

		editTextStreet.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Cancelling first means rapid typing never leaves two searches pending.
				if (addressSearchTimer != null) {
					addressSearchTimer.cancel();
				}

				// Changes that happen while the first street field lacks focus start no search.
				if (editTextStreet.isFocused()) {

					String hint = s.toString();
					// The first digit run is the house number: "12 Main" gives "12" and the name
					// " Main", which loses its leading space below. Only that run is removed, so
					// "1 W 31st" keeps "W 31st".
					String streetNumber = getStreetNumber(hint);
					String streetName = hint.replaceFirst(streetNumber, "");
					String leadspace = "";

					// An empty remainder, from empty or digits-only input, skips the leading-space
					// check and leaves leadspace empty.
					if (streetName.length() >= 1) {
						leadspace = streetName.substring(0, 1);
						if (leadspace.equals(" ")) {
							streetName = streetName.substring(1);
						}
					}
					
					// With "12 " the number is "12" and the name becomes "" with isleadingSpace
					// true, so a search runs. With "12" alone both tests fail and the list is
					// hidden.
					final boolean isleadingSpace = leadspace.equals(" ");
					final String searchNumber = streetNumber;
					final String searchName = streetName;

					addressSearchTimer = new CountDownTimer(1000,1000) {
						public void onTick(long millisUntilFinished) {}
						public void onFinish() {
							try {
								// The && binds tighter than ||, so this reads (number present and
								// leading space) or a non-empty name.
								if (searchNumber.length() > 0 && isleadingSpace || searchName.length() > 0) {
									searchStreet(searchName, searchNumber);
								} else {
									// Input with no name part and no trailing space after the
									// number hides the suggestions rather than searching.
									if (searchName.length() == 0) {
										resetStreetListView();
									}
								}
							} catch (Exception e) {
								Log.e(TAG, "Failed to search Street Hint: " + e.getMessage());
							}
						}
					}.start();
				}
			}
        });

		listViewStreet = (ListView) findViewById(R.id.list_view_streets);
		listViewStreet.setOnItemClickListener(new OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The row text is read from the clicked view by its id, so it includes any
					// house number prefixed in searchStreet.
					String streetName = ((TextView) view.findViewById(R.id.contacts_view_Target)).getText().toString();

					// make sure the user not selecting same pickup and dropoff
					if (AppManager.order.getPickupCity().equals(AppManager.order.getDestinationCity())) {
						// This check runs only when the pickup and destination cities are equal,
						// and compares the street case-insensitively with the stored pickup street
						// 1. On a match the alert is shown, and the field and the list stay
						// unchanged.
						if (streetName.equalsIgnoreCase(AppManager.order.getPickupStreet1())) {
							UIHelper.showAlert(ResidenceAddressActivity.this, "Error:", "Pickup and Drop off cannot be same.");
							return;
						}
					}
					editTextStreet.setText(streetName);
					// Focus moves to the second field after filling the first one.
					editTextStreet2.requestFocus();
					resetStreetListView();
				} catch (Exception e) {}
            }
        });

		// Tapping the background closes an open suggestion list.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (listViewStreet.getVisibility() == View.VISIBLE) {
								resetStreetListView();
							}
						} catch (Exception e) {}
					}
				});
			}
        });
	} 

	@Override
	public void onResume() {
		super.onResume();
		// Special instructions are hidden when a drop-off is edited or entered for a new order.
		// With that field gone, the Next key on street 2 advances (see onEditorAction).
		if(AppManager.isEditDropoff || !AppManager.isResidencePickup){
			editTextSpecialInstruction.setVisibility(View.GONE);
		}
		// resetErrors reloads the fields from AppManager.order on every resume, so text not yet
		// saved with Next is replaced.
		resetErrors();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_nav_home) {
			UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, MainActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				moveToPreviousScreen();
				break;
			case R.id.button_next:
				showNextScreen();
				break;
		}
	}

	// private methods
	private void moveToPreviousScreen() {
		super.onBackPressed();
	}

	private void showNextScreen() {
		// The flags are tested in this order, so an edit flag takes priority over
		// isResidencePickup. Each branch stays on this screen when its save method returns false.
		if(AppManager.isEditPickup) {
			if (!updatePickupAddress()) return;
			UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, EditOrderActivity.class);
		} else if(AppManager.isEditDropoff) {
			if (!updateDropoffAddress()) return;
			UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, EditOrderActivity.class);
		} else if(AppManager.isResidencePickup) {
			if (!setPickupAddress())
				return;
			UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, SelectDropoffActivity.class);
		} else {
			if (!setDropoffAddress()) {
				return;
			} else {
				// For a new drop-off, delivery orders go to payment, immediate orders go to order
				// details, and all others go to choosing a pickup time.
				if(AppManager.order.isDeliveryOrder()){
					UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, HowToPayActivity.class);
				}else if(AppManager.order.isImmediate()  ) {
					UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, OrderDetailActivity.class);
				} else{
					UIHelper.startActivityBringToFront(ResidenceAddressActivity.this, PickupupTimeActivity.class);
				}
			}
		}
	}

	/**
	 * Rejects an empty first street by showing an error on that field and returning false.
	 * Otherwise it writes the streets, the combined address and the special instructions into
	 * AppManager.order and returns true.
	 */
	private boolean setPickupAddress() {

		String street = editTextStreet.getText().toString();
		if(street == null || "".equals(street)) {
			// show error message
			String errorMessage = getString(R.string.err_invalid_street_address);
			setErrorMessage(editTextStreet, errorMessage, false);
			return false;
		}

		String streetAddress2 = editTextStreet2.getText().toString();
		String splInstruction = editTextSpecialInstruction.getText().toString();

		/**
		 * set the city id of a detected Midway / O'Hare address, otherwise
		 * Chicago again, without updating citySelected. Midway id: 1179 OHare ID: 1156
		 */
		// Ohare
		if(AppManager.isChicagoCitySelected && (street.toLowerCase().contains("o'hare") || street.toLowerCase().contains("ohare"))){
			AppManager.order.setPickupCity("1156");
		}//Midway
		else if(AppManager.isChicagoCitySelected && street.toLowerCase().contains("midway")){
			AppManager.order.setPickupCity("1179");
		} else if(AppManager.isChicagoCitySelected) {
			// When isChicagoCitySelected is false, none of these branches runs and the pickup city
			// keeps its earlier value.
			AppManager.order.setPickupCity("1155");
		}

		if("".equals(streetAddress2)){
			AppManager.order.setPickupAddress(street);
			AppManager.order.setPickupLocation(street);
		}else{
			AppManager.order.setPickupAddress(street + ", " + streetAddress2);
			AppManager.order.setPickupLocation(street + ", " + streetAddress2);
		}

		AppManager.order.setPickupStreet1(street);
		AppManager.order.setPickupStreet2(streetAddress2);
		// clear place ids
		AppManager.order.setPickupPublicPlaceId("");
		AppManager.order.setPickupCommonPlaceId("");
		AppManager.order.setSpecialInstructions(splInstruction);
		return true;
	}

	/**
	 * Same validation and field layout as setPickupAddress, but it writes into
	 * AppManager.editOrder.
	 */
	private boolean updatePickupAddress() {

		String street = editTextStreet.getText().toString();
		if(street == null || "".equals(street)) {
			// show error message
			String errorMessage = getString(R.string.err_invalid_street_address);
			setErrorMessage(editTextStreet, errorMessage, false);
			return false;
		}

		String streetAddress2 = editTextStreet2.getText().toString();
		String splInstruction = editTextSpecialInstruction.getText().toString();
		/**
		 * set the city id of a detected Midway / O'Hare address,
		 * otherwise the selected city. Midway id: 1179 OHare ID: 1156
		 */
		// Ohare
		if(AppManager.isChicagoCitySelected && (street.toLowerCase().contains("o'hare") || street.toLowerCase().contains("ohare"))){
			AppManager.editOrder.setPickupCity("1156");
		}//Midway
		else if(AppManager.isChicagoCitySelected && street.toLowerCase().contains("midway")){
			AppManager.editOrder.setPickupCity("1179");
		} else {
			// Unlike the new-order path, a street that matches neither name sets the city to
			// AppManager.citySelected even when isChicagoCitySelected is false.
			AppManager.editOrder.setPickupCity(AppManager.citySelected);
		}

		if("".equals(streetAddress2)){
			AppManager.editOrder.setPickupAddress(street);
			AppManager.editOrder.setPickupLocation(street);
		}else{
			AppManager.editOrder.setPickupAddress(street + ", " + streetAddress2);
			AppManager.editOrder.setPickupLocation(street + ", " + streetAddress2);
		}

		AppManager.editOrder.setPickupStreet1(street);
		AppManager.editOrder.setPickupStreet2(streetAddress2);
		// clear place ids
        AppManager.editOrder.setPickupPublicPlaceId("");
        AppManager.editOrder.setPickupCommonPlaceId("");
		AppManager.editOrder.setSpecialInstructions(splInstruction);
		return true;
	}

	/**
	 * Has no empty-street check and returns true in every case, so the drop-off branch of
	 * showNextScreen always advances.
	 */
	private boolean setDropoffAddress() {
		String street = editTextStreet.getText().toString();
		String streetAddress2 = editTextStreet2.getText().toString();
		/**
		 * set the city id of a detected Midway / O'Hare address, otherwise
		 * Chicago again, without updating citySelected. Midway id: 1179 OHare ID: 1156
		 */
		// Ohare
		if(AppManager.isChicagoCitySelected && (street.toLowerCase().contains("o'hare") || street.toLowerCase().contains("ohare"))){
			AppManager.order.setDestinationCity("1156");
		}//Midway
		else if(AppManager.isChicagoCitySelected && street.toLowerCase().contains("midway")){
			AppManager.order.setDestinationCity("1179");
		} else if(AppManager.isChicagoCitySelected) {
			AppManager.order.setDestinationCity("1155");
		}

		if("".equals(streetAddress2)){
			AppManager.order.setDropoffAddress(street);
			AppManager.order.setDropoffLocation(street);
		}else{
			AppManager.order.setDropoffAddress(street + ", " + streetAddress2);
			AppManager.order.setDropoffLocation(street + ", " + streetAddress2);
		}
		AppManager.order.setDestinationStreet1(street);
		AppManager.order.setDestinationStreet2(streetAddress2);
		// clear place ids
		AppManager.order.setDestCommonPlaceId("");
		AppManager.order.setDestinationPublicPlaceId("");
		return true;
	}

	/**
	 * Mirrors setDropoffAddress on AppManager.editOrder, falls back to AppManager.citySelected for
	 * the city, and always returns true.
	 */
	private boolean updateDropoffAddress() {
		String street = editTextStreet.getText().toString();
		String streetAddress2 = editTextStreet2.getText().toString();
		/**
		 * set the city id of a detected Midway / O'Hare address,
		 * otherwise the selected city. Midway id: 1179 OHare ID: 1156
		 */
		// Ohare
		if(AppManager.isChicagoCitySelected && (street.toLowerCase().contains("o'hare") || street.toLowerCase().contains("ohare"))){
			AppManager.editOrder.setDestinationCity("1156");
		}//Midway
		else if(AppManager.isChicagoCitySelected && street.toLowerCase().contains("midway")){
			AppManager.editOrder.setDestinationCity("1179");
		} else {
			AppManager.editOrder.setDestinationCity(AppManager.citySelected);
		}

		if("".equals(streetAddress2)){
			AppManager.editOrder.setDropoffAddress(street);
			AppManager.editOrder.setDropoffLocation(street);
		}else{
			AppManager.editOrder.setDropoffAddress(street + ", " + streetAddress2);
			AppManager.editOrder.setDropoffLocation(street + ", " + streetAddress2);
		}
		AppManager.editOrder.setDestinationStreet1(street);
		AppManager.editOrder.setDestinationStreet2(streetAddress2);
		// clear place ids
		AppManager.editOrder.setDestinationPublicPlaceId("");
		AppManager.editOrder.setDestCommonPlaceId("");
		return true;
	}

	/**
	 * Clears the street error and all three fields, then refills them from AppManager.order. It
	 * uses the pickup streets when isResidencePickup is set and the destination streets otherwise,
	 * and restores special instructions in both cases.
	 */
	private void resetErrors() {
		// hide all error views
		runOnUiThread(new Runnable() {
			public void run() {
				setErrorMessage(editTextStreet, null, false);
				editTextSpecialInstruction.setText("");
				editTextStreet2.setText("");
				editTextStreet.setText("");

				if(AppManager.isResidencePickup) {
					// A stored empty string leaves the field blank after the clear above.
					if(!"".equals(AppManager.order.getPickupStreet1())){
						editTextStreet.setText(AppManager.order.getPickupStreet1());
					}
					if(!"".equals(AppManager.order.getPickupStreet2())){
						editTextStreet2.setText(AppManager.order.getPickupStreet2());
					}
					if(!"".equals(AppManager.order.getSpecialInstructions())){
						editTextSpecialInstruction.setText(AppManager.order.getSpecialInstructions());
					}
				} else {
					if(!"".equals(AppManager.order.getDestinationStreet1())){
						editTextStreet.setText(AppManager.order.getDestinationStreet1());
					}
					if(!"".equals(AppManager.order.getDestinationStreet2())){
						editTextStreet2.setText(AppManager.order.getDestinationStreet2());
					}
					if(!"".equals(AppManager.order.getSpecialInstructions())){
						editTextSpecialInstruction.setText(AppManager.order.getSpecialInstructions());
					}
				}
			}
		});
	}
	
	/**
	 * Encodes only the street name part as UTF-8 form text, where a space becomes "+", and asks
	 * for matching streets in one city with the fleet id. The house number is not sent; it is
	 * prefixed to each returned name instead.
	 */
	private void searchStreet(String hint, String streetNumber) throws UnsupportedEncodingException {
		String encodedHint = URLEncoder.encode(hint, "UTF-8");
		String cityId = null;
		// Edit flows search in AppManager.citySelected, and new orders use the city already stored
		// on the order for this leg.
		if(AppManager.isEditPickup) {
			cityId = AppManager.citySelected;
		} else if(AppManager.isEditDropoff) {
			cityId = AppManager.citySelected;
		} else if(AppManager.isResidencePickup){
			cityId = AppManager.order.getPickupCity();
		} else {
			cityId = AppManager.order.getDestinationCity();
		}
		// An empty city id sends no request, so the current suggestions stay as they are.
		if(!"".equals(cityId)) {
			MessageManager.findStreets(encodedHint, cityId, AppManager.FLEET_ID, new Callback() {
				public void onMessage(String message) {
					try {
						// The list backs the shown adapter, so every reply refreshes the view; an
						// error reply leaves it empty, which hides the suggestions.
						AppManager.streetList.clear();
						if(message != null && !message.startsWith("ERROR-") && !message.equals("CONNECTION ERROR")) {
							// Entries are separated by the literal two characters "-n". For
							// example, "Main St-nMain Ave" with number "12" adds "12 Main St" and
							// "12 Main Ave", and entries that are blank after trimming are
							// skipped.
							String[] streets = message.split("-n");
							for (int i = 0; i < streets.length; i++) {
								String street = streets[i].trim();
								if (!"".equals(street)) {
									if ("".equals(streetNumber)) {
										AppManager.streetList.add(street);
									} else {
										AppManager.streetList.add(streetNumber + " " + street);
									}
								}
							}
						}
						if (AppManager.streetList != null) {
							displayStreeetsList();
						}
					} catch (Exception e) {}
				}
			});
		}
	}

	/**
	 * Switches to the UI thread before touching views. The list is shown only while the street
	 * field has focus and non-empty text, so a reply that arrives after the user left or cleared
	 * the field hides it.
	 */
	private void displayStreeetsList() {		
		runOnUiThread(new Runnable() {
			public void run() {
				String street = "";
				try {
					street = editTextStreet.getText().toString();
				} catch(Exception e) {}
				if(editTextStreet.isFocused() && !"".equals(street)) {
					updateStreetListView();
				} else {
					resetStreetListView();
				}
			}
        });
	}
	
	/**
	 * An empty result hides the list. Otherwise, the first call builds an adapter over
	 * AppManager.streetList and later calls only notify it, and the search layout is swapped for
	 * the list.
	 */
	private void updateStreetListView() {
		streetList = AppManager.streetList;
		if(streetList.size() == 0) {
			resetStreetListView();
		} else {
			if(adapter == null) {
				adapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, streetList);
				listViewStreet.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			linearLayoutStreetSearch.setVisibility(View.GONE);
			listViewStreet.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the list and shows the search layout again. The adapter ends as null, so the next
	 * non-empty result in updateStreetListView creates and attaches a new one.
	 */
	private void resetStreetListView() {
		streetList = new ArrayList<String>();
		if(adapter == null) {
			adapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, streetList);
		} else {
			adapter.notifyDataSetChanged();
		}
		linearLayoutStreetSearch.setVisibility(View.VISIBLE);
		listViewStreet.setVisibility(View.GONE);
		adapter = null;
	}

	/**
	 * Returns the first run of digits anywhere in the text, or "" when there is none. For example,
	 * "Apt 5 12 Main" gives "5".
	 */
	private String getStreetNumber(String s) {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("\\d+").matcher(s);
		if (m.find()) {
			sb.append(m.group());
		}
		return sb.toString();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			showNextScreen();
		}else if(actionId == EditorInfo.IME_ACTION_NEXT){
			if(editTextSpecialInstruction.getVisibility() == View.GONE){
				showNextScreen();
			}
		}
		return false;
	}

	/**
	 * Posts the error update to the UI thread and passes the message through as given, including
	 * the null that resetErrors uses.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, requestFocus);
				}
			});
		} catch (Exception e) {}
	}

}
