/*
 * Lets a customer add a common place, or update the one held in AppManager.editCustomerComonPlace,
 * by choosing a state, a town, a business or street, and a display name. The town field filters a
 * local list built by fillTownsList. Company and street keystrokes wait one quiet second on the
 * shared searchTimer, then query MessageManager and parse its "-n"-separated reply into AppManager
 * lists that back the suggestion views. Picking a business fills the fields and sets
 * selectedTownId and publicPlaceId, and addCustomerCommonPlace re-checks the town before sending
 * URL-encoded parameters. Edit mode ends on system back, Up, the back button, or a successful
 * update.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerCommonPlaceDataBean;
import com.brilator.orders.databeans.PublicPlace;
import com.brilator.orders.databeans.Town;
import com.brilator.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener, so the back button, the add/update button and both state
 * radio buttons all go through onClick. List rows, the background layout and the text fields have
 * their own anonymous listeners.
 */
public class AddCommonPlaceActivity extends AppCompatActivity implements View.OnClickListener {
	
	private final String TAG = "AddCommonPlaceActivity"; 
	
	boolean streetSelected = false;
	int streetSelectedLength = 0;
	
	boolean customerCommonPlacesLoaded = false;
	
	/**
	 * Static, so it outlives one screen instance, and onCreate resets it to "IL". It picks which
	 * town list fillTownsList loads, scopes each typed town lookup and is sent as the state
	 * parameter. The radio buttons set it to exactly "IL" or "WI".
	 */
	private static String stateSelected = "IL";
	
	ArrayAdapter<String> cityArrayAdapter = null;
	ListView listViewTowns = null;
	ListView listViewBusiness = null;
	ListView listViewStreet = null;
	EditText editTextCompany = null;
	EditText editTextTown = null;
	EditText editTextStreet = null;
	EditText editTextDisplayName = null;
	
	LinearLayout linearLayoutSearchTown = null;
	LinearLayout linearLayoutSearchBusinesses = null;
	LinearLayout linearLayoutSearchStreet = null;
	
	View view = null;
	
	LinearLayout parent = null;
	
	ArrayAdapter<String> adapterStreet = null;
	List<String> streetList = null;
	ArrayList<Map<String, String>> businessesList = null;
	
	/**
	 * One timer is shared by the company and street watchers, so a keystroke in either field
	 * cancels a search still pending from the other.
	 */
	private CountDownTimer searchTimer = null;
	
	/**
	 * Must be non-empty for searchBusiness and searchStreet to send a request. It is recomputed
	 * from the town text on each focused company or street keystroke and again at submit, so an id
	 * taken from a business row lasts only until the next such lookup.
	 */
	String selectedTownId = ""; 
	/**
	 * Set only when a business row is picked or a record is loaded, and sent as publicPlaceId;
	 * resetForm leaves it unchanged.
	 */
	String publicPlaceId = "";
	Button buttonAddPlace = null;
	
	RadioButton radioButtonIL = null;
	RadioButton radioButtonWI = null;
	
	ProgressDialog pDialog = null;
	
	/**
	 * Holds the record last copied into the form, so onResume can compare it by reference with
	 * AppManager.editCustomerComonPlace and skip refilling.
	 */
	CustomerCommonPlaceDataBean filledCommonPlace = null;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_add_common_place);
      
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
        
        // Resets the static state so a "WI" left by an earlier instance does not carry into this
        // screen.
        stateSelected = "IL";
        
        editTextCompany = (EditText) this.findViewById(R.id.edit_text_company);
        editTextTown = (EditText) this.findViewById(R.id.edit_text_town);
        editTextStreet = (EditText) this.findViewById(R.id.edit_text_display_street);
        editTextDisplayName = (EditText) this.findViewById(R.id.edit_text_display_name);
        
        editTextTown.setError(null);
        
        linearLayoutSearchTown = (LinearLayout) findViewById(R.id.linear_layout_search);
        linearLayoutSearchBusinesses = (LinearLayout) findViewById(R.id.linear_layout_search2);
       
        linearLayoutSearchStreet = (LinearLayout) findViewById(R.id.linear_layout_street_search);
        parent = (LinearLayout) findViewById(R.id.parent_linear_layout);
        
        ((Button)findViewById(R.id.button_back)).setOnClickListener(this);
        
        buttonAddPlace = (Button)findViewById(R.id.button_add_place);
        buttonAddPlace.setOnClickListener(this);
        
        radioButtonIL = (RadioButton) findViewById(R.id.radio_button_state1);
        radioButtonIL.setOnClickListener(this);
        
        radioButtonWI = (RadioButton) findViewById(R.id.radio_button_state2);
        radioButtonWI.setOnClickListener(this);
        
        editTextTown.addTextChangedListener (
				new TextWatcher()  {

					@Override
					public void afterTextChanged(Editable s) {
	
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
	
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before,	int count) {
						try {
							
							// Acts only on typing in this field, and only once fillTownsList has
							// built the adapter. Picking a town moves focus to the company field
							// before setText, so that programmatic change does not reopen the
							// list.
							if (editTextTown.isFocused() && cityArrayAdapter != null) {
								hideBusinessHint();
								hideStreetHint();
								
								
								if (s.length() >= 1) {
									
									showTownList();
									String townStr = s.toString();
									townStr = townStr.toLowerCase();
									
									// An abbreviated "mt" is expanded before filtering, so "Mt.
									// Pro" becomes "mount pro". A bare "mt" or "mt." stays as
									// typed, because both replacements need the trailing space.
									if (townStr.startsWith("mt. ") || townStr.startsWith("mt ") || townStr.equalsIgnoreCase("mt") || townStr.equalsIgnoreCase("mt.") ) {
										townStr = townStr.replace("mt. ", "mount ").replace("mt ", "mount ");
									}
									
									cityArrayAdapter.getFilter().filter(townStr);
									
								} else if (s.length() == 0) {
									
									// Clearing the field closes the suggestion list.
									hideTownList();
								}
							}
						} catch (Exception e) {
						}
					}
					
			});
        
        listViewTowns = (ListView) findViewById(R.id.list_view_cities);
        listViewTowns.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	editTextCompany.requestFocus();
            	String townName = ((TextView)view).getText().toString();
           		// Resolves the id in the current state; when the lookup gives null, the town error
           		// is left as it was.
           		selectedTownId = AppManager.getTownId(townName, AddCommonPlaceActivity.stateSelected);
				if (selectedTownId != null) {
					setErrorMessage(editTextTown, null, false);
				}
            	editTextTown.setText(townName);
            	hideTownList();
        	}
        });
        
        listViewBusiness = (ListView) findViewById(R.id.list_view_business);
        listViewBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {                	
        	
        		try {
        			// Focus leaves the company field first, so the setText calls below start no
        			// business or street search, because those watchers require their own field to
        			// be focused.
        			editTextDisplayName.requestFocus();
        			
        			// Rows come from displayBusinessesList: text1 holds the name and text2 holds
        			// "street(town)-placeId". For "12 Main St(Oak Park)-77", the town is "Oak
        			// Park", publicPlaceId becomes "77" and the street field gets "12 Main St".
        			String businessName = ((TextView)view.findViewById(android.R.id.text1)).getText().toString();
            		
        			String address = ((TextView)view.findViewById(android.R.id.text2)).getText().toString();
					
					// Extract Town Name
					
					int startAt = address.indexOf("(");
					int endAt = address.indexOf(")");
					
					if (startAt != -1 && endAt != -1) {
						String townName = address.substring(startAt+1,endAt).trim();
						
						if (townName !=  null && !"".equals(townName)) {
							
							// Looked up with a null state rather than stateSelected. Only a
							// non-null id replaces selectedTownId and the town text; otherwise the
							// typed town stays.
							String selectedTownId = AppManager.getTownId(townName.trim(), null);
							
							if (selectedTownId != null) {
								AddCommonPlaceActivity.this.selectedTownId = selectedTownId;
								editTextTown.setText(townName);
							}
						}
					}
					
					// Takes the text after the first "-" as the place id.
					publicPlaceId = address.split("-")[1].trim();
					   
					
                	editTextCompany.setText(businessName);
                	
                	int streetEndAt = address.indexOf("(");
                	editTextStreet.setText(address.substring(0, streetEndAt));
					
                	// Empties and hides the business list and hides the keyboard.
                	resetBusinessesListView();
					
        		} catch (Exception e) {
        		
        		}
        	}
        });
        
        editTextCompany.addTextChangedListener (
				new TextWatcher()  {

					@Override
					public void afterTextChanged(Editable s) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
	
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, final int count) {
						// Cancelling first makes this a debounce: only a keystroke followed by one
						// quiet second reaches the search.
						if (searchTimer != null) {
							searchTimer.cancel();
						}
						
						if (editTextCompany.isFocused()) {
							
							hideTownHint();
							hideStreetHint();
							
							String town = editTextTown.getText().toString().trim();
							
							// A company name needs a town. Returning after the cancel means no
							// search is queued. An empty company with an empty town goes on, and
							// its timer later just resets the list.
							if ("".equals(town) && !"".equals(s.toString())) {
								setErrorMessage(editTextTown, "Invalid City", true);
								return;
							}
							
							// Get Town Id
							if (town.equalsIgnoreCase("mt prospect") || town.equalsIgnoreCase("mt. prospect")) {
								// Only these two exact spellings are rewritten before the lookup.
								town = "Mount Prospect";
							}
							
							selectedTownId = AppManager.getTownId(town, stateSelected);
							
							if (selectedTownId == null  && !"".equals(s.toString())) {
								setErrorMessage(editTextTown, "Invalid City", true);
								return;
							}
						
							final StringBuilder filterText = new StringBuilder(s.toString());
	
							// onFinish runs one second after this keystroke unless a later
							// keystroke cancels the timer; filterText is the field's text at this
							// keystroke.
							searchTimer = new CountDownTimer(1000, 1000) {
	
							    public void onTick(long millisUntilFinished) {
							    	
							    }
	
							    public void onFinish() {
							        try {
							        	// Three or more characters trigger a search. One or two do
							        	// nothing and leave any shown list, so "ca" waits and
							        	// "caf" searches. An empty field resets the list.
							        	if (filterText.length() >= 3) {
							        		setErrorMessage(editTextTown, null, false);
							        		searchBusiness(filterText.toString());
							        	}  else if (filterText.length() == 0) {
							        		resetBusinessesListView();
							        	}									        	
							        } catch (Exception e) {
								    	Log.e(TAG, "Failed to search Street Hint: " + e.getMessage());
								    }
							    }
							
							}.start();
						}
					}
					
			});
        
        editTextStreet.addTextChangedListener (
				new TextWatcher()  {

					@Override
					public void afterTextChanged(Editable s) {
	
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
	
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, final int count) {
						
						if (searchTimer != null) {
							searchTimer.cancel();
						}
						
						// Same guards as the company watcher: the field must be focused, the town
						// non-empty, and the town must resolve in the selected state.
						if (editTextStreet.isFocused()) {
							
							hideTownHint();
							hideBusinessHint();
							
							String town = editTextTown.getText().toString().trim();
							if ("".equals(town) && !"".equals(s.toString())) {
								setErrorMessage(editTextTown, "Invalid City", true);
								return;
							}
							
							if (town.equalsIgnoreCase("mt prospect") || town.equalsIgnoreCase("mt. prospect")) {
								town = "Mount Prospect";
							}
							
							// Get Town Id
							selectedTownId = AppManager.getTownId(town, stateSelected);
							
							if (selectedTownId == null  && !"".equals(s.toString())) {
								setErrorMessage(editTextTown, "Invalid City", true);
								return;
							}
							
							// The number is the first run of digits in the input, and the rest
							// is taken as the name. For example, "123 Main" gives number "123" and
							// remainder " Main", which becomes name "Main" with isleadingSpace
							// true. Only that run is removed, so "1 W 31st" keeps "W 31st".
							String streetNumberWithCharacters = s.toString();
							
							String streetNumber = getStreetNumber(streetNumberWithCharacters);
							
							// replaceFirst treats the number as a regex, which is plain digits
							// here. With no number it removes an empty match and leaves the text
							// unchanged, so "Main" keeps the name "Main".
							String streetNameWithLeadingSpace = streetNumberWithCharacters.replaceFirst(streetNumber, "");
							
							String streetName = "";
							String leadingSpace = "";
							
							if (streetNameWithLeadingSpace.length() >= 1) {
								
								leadingSpace = streetNameWithLeadingSpace.substring(0, 1);
								
								if (leadingSpace.equals(" ")) {
									streetName = streetNameWithLeadingSpace.substring(1);
								} else {
									streetName = streetNameWithLeadingSpace;
								}
							}
							
							final boolean isleadingSpace = leadingSpace.equals(" ");
							final String streetNameFinal = streetName;
							final String streetNumberFinal = streetNumber;
	
							searchTimer = new CountDownTimer(1000, 1000) {
	
							    public void onTick(long millisUntilFinished) {
							    
							    }
	
							    public void onFinish() {
							    	try {
							    		// A number alone waits for the space after it. "123" gives
							    		// an empty name and no leading space, so the list is
							    		// reset, while "123 " searches with name "" and number
							    		// "123".
							    		if ((streetNumberFinal.length() > 0 && isleadingSpace) || streetNameFinal.length() > 0) {
								    		searchStreet(streetNameFinal, streetNumberFinal);
										} else if (streetNameFinal.length() == 0) {
											resetStreetListView();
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
        listViewStreet.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {                	
        	
        		try {
        			// Focus moves away first, so setting the chosen street does not start another
        			// street search.
        			editTextDisplayName.requestFocus();
        			
            		String streetVal = ((TextView)view.findViewById(R.id.contacts_view_Target)).getText().toString();
            		streetSelected = true;
            		streetSelectedLength = streetVal.length();
        			editTextStreet.setText(streetVal);
        			
        			resetStreetListView();
        		
        		} catch (Exception e) {
        		
        		}
        	}
        });
        
        // Tapping the background moves focus to the display name and closes any open suggestion
        // list.
        parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOnUiThread(new Runnable(){
					public void run() {
						try {
							editTextDisplayName.requestFocus();
							
							if (listViewTowns.getVisibility() == View.VISIBLE) {
								hideTownList();
							}
							
							if (listViewBusiness.getVisibility() == View.VISIBLE) {
								resetBusinessesListView();
							}
							
							if (listViewStreet.getVisibility() == View.VISIBLE) {
								resetStreetListView();
							}
							
						} catch (Exception e) {
							
						}
					}
				});
			}
		});
        
        // Starts with empty fields and no error marks.
        resetForm();
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_common_place, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:
	        // This is called when the Home (Up) button is pressed
	        // in the Action Bar. Like the back buttons, it leaves edit mode.
	        AppManager.editCustomerComonPlace = null;
	        // Returns to the parent activity declared for this screen.
	        NavUtils.navigateUpFromSameTask(this);
	        return true;
	    }

	    return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onBackPressed() {
    	// Leaving by the system back key also ends edit mode, so the next visit opens in add mode.
    	AppManager.editCustomerComonPlace = null;
    	super.onBackPressed();
    }
    
    public void onResume() {
    	super.onResume();
    	
    	// Rebuilt on every resume from the current stateSelected, so the suggestions match the
    	// chosen state.
    	fillTownsList();
    	
    	// A non-null AppManager.editCustomerComonPlace puts the screen in update mode. Otherwise
    	// it adds a new place. The form is filled from the record once, so a later resume keeps
    	// what the user has typed since.
    	if (AppManager.editCustomerComonPlace != null) {
    		if (AppManager.editCustomerComonPlace != filledCommonPlace)
    			fillUpdateForm();
    	} else {
    		// Add mode only relabels the button; the fields keep their current text.
    		buttonAddPlace.setText(getString(R.string.button_add_place));
    	}
    	
    	
    }
    
    private void fillTownsList() {
    	try {
			
			ArrayList<String> list = new ArrayList<String>();
			
			// Only the exact string "IL" selects the first list; any other value, including "WI",
			// selects the second.
			if ("IL".equals(stateSelected)) {
				for (Town town : AppManager.townsState1) {
					list.add(town.getTownName());
				}
			}  else {
				for (Town town : AppManager.townsState2) {
					list.add(town.getTownName());
				}
			}
			
			// A fresh adapter drops any filter applied earlier, so the state's full list is in
			// place until the next town keystroke.
			cityArrayAdapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, list);
			
			// Bind to our new adapter.
			runOnUiThread(new Runnable(){
				public void run() {	
					listViewTowns.removeAllViewsInLayout();
					listViewTowns.setAdapter(cityArrayAdapter);
				}
			});
		} catch (Exception e) {
			
		}
    	
    }
    
    private void fillUpdateForm() {
    	
    	// Reached only when a record is set and differs from the one last filled.
    	CustomerCommonPlaceDataBean commonPlace = AppManager.editCustomerComonPlace;
    	filledCommonPlace = commonPlace;
    	
    	editTextCompany.setText(commonPlace.getPlaceName());
    	editTextStreet.setText(commonPlace.getStreet1());
    	editTextTown.setText(commonPlace.getCity());
    	
    	// The id is resolved with the record's own state, before stateSelected is changed below.
    	selectedTownId = AppManager.getTownId(commonPlace.getCity(), commonPlace.getState());
    	
    	publicPlaceId = AppManager.editCustomerComonPlace.getPublicPlaceId();
    	
    	buttonAddPlace.setText(getString(R.string.button_update_place));
    	
    	// Stored first, then the click below overwrites it through onClick with exactly "IL" or
    	// "WI". A record state of "il" becomes "IL" and any other state becomes "WI". The click
    	// also reloads the town list.
    	stateSelected = commonPlace.getState();
    	
    	if ("IL".equalsIgnoreCase(stateSelected)) {
    		radioButtonIL.performClick();
    	} else {
    		radioButtonWI.performClick();
    	}
    	
    	// Focus ends on the display name field.
    	editTextDisplayName.requestFocus();
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
			case R.id.button_back:
				// The back button clears edit mode and the form, then leaves.
				showManageCustomerProfileScreen();
				break;
				
			case R.id.button_add_place:
				try {
					// An encoding failure is only logged.
					addCustomerCommonPlace();
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "Failed to Add Common Place: " + e.getMessage());
				}
				break;
				
			case R.id.radio_button_state1:
				stateSelected = "IL";
				// Switching state reloads the town suggestions; the typed town and selectedTownId
				// are not changed here.
				fillTownsList();
				break;
				
			case R.id.radio_button_state2:
				stateSelected = "WI";
				fillTownsList();
				break;
		}
	}
	

	private void showManageCustomerProfileScreen() {
		AppManager.editCustomerComonPlace = null;
		resetForm();
		// Calls the framework's back handling directly, skipping this class's override, which
		// would only clear edit mode again.
		super.onBackPressed();
	}
	
	
	private void addCustomerCommonPlace() throws UnsupportedEncodingException {
		customerCommonPlacesLoaded = false;
		
		// Checks run in order and stop at the first failure: an empty town, an empty street, then
		// a town that does not resolve in the selected state. Company and display name may be
		// empty.
		if (editTextTown == null || "".equals(editTextTown.getText().toString())) {
			String error = getString(R.string.err_invalid_city_name);
			setErrorMessage(editTextTown, error, true);
			return;
		}
		
		if (editTextStreet == null || "".equals(editTextStreet.getText().toString())) {
			String error = getString(R.string.err_invalid_street_address);
			setErrorMessage(editTextStreet, error, true);
			return;
		}
		
		String town = editTextTown.getText().toString().trim();
		
		if (town.equalsIgnoreCase("mt prospect") || town.equalsIgnoreCase("mt. prospect")) {
			town = "Mount Prospect";
		}
		
		String townId = AppManager.getTownId(town, stateSelected);
		
		if (townId == null) {
			setErrorMessage(editTextTown, "Invalid City", true);
			return;
		}
		
		// The id resolved here replaces any id taken from a business row, so the submitted id
		// belongs to the selected state.
		selectedTownId = townId;
		
		String company = editTextCompany.getText().toString();
		
		String displayName = editTextDisplayName.getText().toString();
		
		// An empty display name falls back to the company name, which may itself be empty.
		if ("".equals(displayName)) {
			displayName = company;
		}
		
		String streetAddress = editTextStreet.getText().toString();
	
		// The dialog stays up until a response reaches one of the callbacks below.
		pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Processing Request ...");
			
		StringBuilder msgBuffer = new StringBuilder();
		
		// Only update requests carry the record id. Each parameter starts with "&", so the string
		// begins with one, as in "&customerId=5&name=Cafe". Values are UTF-8 form-encoded, so a
		// space becomes "+".
		if (AppManager.editCustomerComonPlace != null) {
			msgBuffer.append("&commonplaceId=" + URLEncoder.encode(AppManager.editCustomerComonPlace.getCommonPlaceId(), "UTF-8"));
		}
		
        msgBuffer.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId(), "UTF-8"));
        msgBuffer.append("&name=" + URLEncoder.encode(displayName , "UTF-8"));
        msgBuffer.append("&street=" + URLEncoder.encode(streetAddress, "UTF-8"));
        msgBuffer.append("&townId=" + URLEncoder.encode(selectedTownId, "UTF-8"));
        msgBuffer.append("&state=" + URLEncoder.encode(stateSelected, "UTF-8"));
        msgBuffer.append("&companyName=" + URLEncoder.encode(company, "UTF-8"));
        msgBuffer.append("&publicPlaceId=" + URLEncoder.encode(publicPlaceId, "UTF-8"));
        msgBuffer.append("&u=" + URLEncoder.encode(AppManager.APP_USER, "UTF-8"));
        
        // A null edit record means add; otherwise the same parameters go to the update call.
        if (AppManager.editCustomerComonPlace == null) {
	     	Callback callback = new Callback() {
				
				@Override
				public void onMessage(String response) {
					UIHelper.hideProgress(pDialog);
	        		
	        		try {
	        			// "CONNECTION ERROR" needs its own test because it does not start with
	        			// "ERROR". On failure an alert is shown and the form keeps its values for
	        			// a retry.
	        			if (response == null || response.startsWith("ERROR") || response.equals("CONNECTION ERROR")) {
	        				UIHelper.showAlert(AddCommonPlaceActivity.this, "Error", "Failed to Add Common Place " + response);
	        			} else {
	        				displayMessage("Business Added as your common place");
	        				AddCommonPlaceActivity.this.resetForm();
	        				// On success the form is cleared and the profile screen is brought to
	        				// the front.
	        				UIHelper.startActivityBringToFront(AddCommonPlaceActivity.this, CustomerProfileActivity.class);
	        			}	
	        		} catch (Exception e) {
	        			
	        		}
				}
			
	    	};
	    	
	    	MessageManager.addCommonPlace(msgBuffer.toString(), AppManager.FLEET_ID, callback);
        
        } else {
        	
    		Callback callback = new Callback() {
    			
    			public void onMessage(String response) {
    				try {
    					
    					UIHelper.hideProgress(pDialog);
    				
	    	    		if (response == null || response.startsWith("ERROR") || response.equals("CONNECTION ERROR")) {
	    	    			UIHelper.showAlert(AddCommonPlaceActivity.this, "Error", "Failed to update Common Place, " + response);
	    	    		} else {
			        		displayMessage("Your Common Place has been updated successfully.");
	    					
					        // A successful update also ends edit mode, so a later resume shows the
					        // add label.
					        AppManager.editCustomerComonPlace = null;
	    					AddCommonPlaceActivity.this.resetForm();
	    					UIHelper.startActivityBringToFront(AddCommonPlaceActivity.this, CustomerProfileActivity.class);
	    					
	    				}
    	    		} catch (Exception e) {
    	    			
    	    		}
    	    	}
    		
    		};
    		
	    	MessageManager.updateCommonPlace(msgBuffer.toString(), AppManager.FLEET_ID, callback);
    	}
       
	}
	
	 
	/**
	 * Clears the error marks and the four text fields; selectedTownId, publicPlaceId and
	 * stateSelected keep their values.
	 */
	private void resetForm() {
		setErrorMessage(editTextCompany, null, false);
		setErrorMessage(editTextTown, null, false);
		setErrorMessage(editTextStreet, null, false);
		
		editTextCompany.setText("");
		editTextStreet.setText("");
		editTextDisplayName.setText("");
		editTextTown.setText(""); 
	}
	
	private void searchBusiness(String text) throws UnsupportedEncodingException {
		
		// The name is form-encoded here; the town id is passed as it is.
		String businessName = URLEncoder.encode(text, "UTF-8");
		
		if (!"".equals(selectedTownId)) {
			
			Callback callback = new Callback() {
				
				public void onMessage(String response) {
					try {
						
						// Here an error is recognized by the "ERROR-" prefix, and the method
						// returns without touching the shown list.
						if (response == null || response.startsWith("ERROR-") || response.equals("CONNECTION ERROR")) {
							return;
						}
	
						// Records are separated by "-n" and each has the form
						// "name:street(town)-id". For example, "Cafe:12 Main St(Oak
						// Park)-77-nDeli:5 Elm(Oak Park)-78" gives two places, with ids "77" and
						// "78".
						String[] businesses = response.split("-n");
						
						// The shared list is cleared only after the error check, then refilled
						// from scratch.
						AppManager.businessesList.clear();
						
						for (int i = 0; i < businesses.length; i++) {
							
							PublicPlace place = new PublicPlace();
							
							String[] businessDetails = businesses[i].split(":");
							
							// A record that splits into anything but two parts on ":", or on "-",
							// is skipped, so a name with a colon or an address with a hyphen is
							// dropped.
							if (businessDetails.length == 2) {
								
								
								String businessNameVal = businessDetails[0].trim();
								
								place.setPublicPlaceName(businessNameVal);
								
								String[] add = businessDetails[1].split("-");
								
								if (add.length == 2) {
									String placeId = add[1];
									String businessAddress = add[0];
									// The street is the text before "(" and the town is the text
									// between "(" and ")". A record without them throws, and the
									// catch abandons the rest of the response.
									String streetAddress = businessAddress.substring(0, businessAddress.indexOf("("));
									streetAddress = streetAddress.trim();
									
									String town = businessAddress.substring(businessAddress.indexOf("(") + 1, businessAddress.indexOf(")"));
									town = town.trim();
									
									place.setPublicPlaceId(placeId);
									place.setStreet(streetAddress);
									place.setTown(town);
									
									AppManager.businessesList.add(place);
								}	
							}	
						}
							
						// An empty result leaves the previous rows on screen.
						if (AppManager.businessesList != null && AppManager.businessesList.size() > 0) {
							displayBusinessesList();
						} 
					} catch (Exception e) {
						
					}
				}
			};
			
			
			MessageManager.findPublicPlaces(selectedTownId, businessName, AppManager.FLEET_ID, callback);
			
		} else {
			runOnUiThread(new Runnable(){
				public void run() {	
				}
			});
		}
	}
	
	private void searchStreet(String street, final String streetNumber) throws UnsupportedEncodingException {
		
		String streetName = URLEncoder.encode(street, "UTF-8");
		
		if (!"".equals(selectedTownId)) {
			
			Callback callback = new Callback() {
				
				public void onMessage(String response) {
					try {
						
						// Unlike the business search, the street list is cleared before the error
						// check, so an error response leaves it empty; the list backs the shown
						// adapter, so the view is refreshed, which hides it.
						AppManager.streetList.clear();
						
						if (response == null || response.startsWith("ERROR-") || response.equals("CONNECTION ERROR")) {
							displayStreeetsList();
							return;
						}
						
						// The same "-n" separator is used; blank entries are skipped.
						String[] streets = response.split("-n");
						
						for (int i = 0; i < streets.length; i++) {
							
							String streetVal = streets[i].trim();
							
							if (!"".equals(streetVal)) {
								// The typed number is put back in front, so number "123" and
								// result "Main St" show as "123 Main St".
								if("".equals(streetNumber)) {
									AppManager.streetList.add(streetVal);
								} else {
									AppManager.streetList.add(streetNumber + " " + streetVal);
								}
							}
						}
						
						if (AppManager.streetList != null) {
							displayStreeetsList();
						}
						
					} catch (Exception e) {
						
					}
				}
			};
				
			MessageManager.findStreets(streetName, selectedTownId, AppManager.FLEET_ID, callback);
		}
	} 
	
	private void displayBusinessesList() {
		
		// Rows are rebuilt from the shared list. The Address text uses the "street(town)-id" form
		// that the business row click parses back.
		businessesList = new ArrayList<Map<String, String>>();
		
		for (PublicPlace place : AppManager.businessesList) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("Name", place.getPublicPlaceName());
			item.put("Address", place.getStreet() + "(" + place.getTown() + ")" + "-" + place.getPublicPlaceId());
			businessesList.add(item);
		}		
    	
    	// Update UI
    	runOnUiThread(new Runnable(){
    		public void run() {
    			
    			// Results that arrive after the user has left the company field are not shown; the
    			// list is reset instead.
    			if (editTextCompany.isFocused()) {
    				updateBusinessesListView();
    			} else {
    				resetBusinessesListView();
    			}
    		}
    	});	
	}
	
	private void updateBusinessesListView() {
		 // Keys used in Hashmap
	    String[] from = { "Name","Address"};
	     // Ids of views in listview_layout
	    int[] to = { android.R.id.text1, android.R.id.text2}; 
		// Each result set gets a new adapter, and the hint layout is hidden while the list shows.
		SimpleAdapter simpleAdepter = new SimpleAdapter(this, businessesList, android.R.layout.simple_list_item_2, from, to);
		listViewBusiness.setAdapter(simpleAdepter);
		
		linearLayoutSearchBusinesses.setVisibility(View.GONE);
		listViewBusiness.setVisibility(View.VISIBLE);
	}
	
	private void resetBusinessesListView() {
		
		// An empty adapter replaces the rows, the hint layout returns and the keyboard is hidden
		// using the focused view's window.
		businessesList = new ArrayList<Map<String, String>>();
		// Keys used in Hashmap
	    String[] from = { "Name", "Address"};
	     // Ids of views in listview_layout
	    int[] to = { android.R.id.text1, android.R.id.text2}; 
		SimpleAdapter simpleAdepter = new SimpleAdapter(this, businessesList, android.R.layout.simple_list_item_2, from, to);
		
		listViewBusiness.removeAllViewsInLayout();
		
		listViewBusiness.setAdapter(simpleAdepter);
		
		linearLayoutSearchBusinesses.setVisibility(View.VISIBLE);
		listViewBusiness.setVisibility(View.GONE);
        
		final InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    
	}
	
	private void displayStreeetsList() {
		
    	// Update UI
    	runOnUiThread(new Runnable(){
    		public void run() {
    			String streetVal = "";
    			
    			try {
    				streetVal = editTextStreet.getText().toString();
    			} catch (Exception e) {
    				
    			}
    			
    			// The list is shown only while the street field is focused and non-empty;
    			// otherwise it is reset.
    			if (editTextStreet.isFocused() && !"".equals(streetVal)) {
    				updateStreetListView();
    			} else {
    				resetStreetListView();
    			}
    		}
    	});	
	}
	
	private void updateStreetListView() {
	
		// Aliases the shared list rather than copying it, so an adapter built here shows later
		// search results after notifyDataSetChanged.
		streetList = AppManager.streetList;
		
		if (streetList.size() == 0) {
			resetStreetListView();
			return;
		} else {
			
			// The adapter is set on the view only when it is new. Because resetStreetListView
			// nulls it, the first update after a reset binds a fresh one.
			if (adapterStreet == null) {
				adapterStreet = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, streetList);
				listViewStreet.setAdapter(adapterStreet);
			} else {
				adapterStreet.notifyDataSetChanged();
			}
			
		}
		
		linearLayoutSearchStreet.setVisibility(View.GONE);
		listViewStreet.setVisibility(View.VISIBLE);
		
	}
	
	private void resetStreetListView() {
		
		streetList = new ArrayList<String>();
		
		if (adapterStreet == null) {
			adapterStreet = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, streetList);
		} else {
			adapterStreet.notifyDataSetChanged();
		}
		
		
		linearLayoutSearchStreet.setVisibility(View.VISIBLE);
		listViewStreet.setVisibility(View.GONE);
		
		// Nulling makes the next updateStreetListView create and attach a new adapter over the
		// shared list.
		adapterStreet = null;
	}
	
	
	/**
	 * The first run of digits, so "12 B 34" gives "12". It returns "" when there are no digits.
	 */
	private String getStreetNumber(String streetAddress) {
		
	    StringBuilder result = new StringBuilder();
	    
	    Pattern digitPattern = Pattern.compile("\\d+");
	    Matcher matcher = digitPattern.matcher(streetAddress);
	    
	    if (matcher.find()) { 
	    	result.append(matcher.group()); 
	    }
	    
	    return result.toString();
	}
	
	/**
	 * Shows the town search layout and hides its suggestion list, just as hideTownList does; the
	 * street and business versions do the same for their own pair of views.
	 */
	private void hideTownHint() {
		linearLayoutSearchTown.setVisibility(View.VISIBLE);
		listViewTowns.setVisibility(View.GONE);
	}
	
	private void hideStreetHint() {
		linearLayoutSearchStreet.setVisibility(View.VISIBLE);
		listViewStreet.setVisibility(View.GONE);
	}
	
	private void hideBusinessHint() {
		linearLayoutSearchBusinesses.setVisibility(View.VISIBLE);
		listViewBusiness.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the search layout and shows the town suggestion list.
	 */
	private void showTownList() {
		linearLayoutSearchTown.setVisibility(View.GONE);
		listViewTowns.setVisibility(View.VISIBLE);
		
	}
	private void hideTownList() {
		linearLayoutSearchTown.setVisibility(View.VISIBLE);
		listViewTowns.setVisibility(View.GONE);
	}
	
	//To use the UI thread from other threads.
	private void displayMessage(final String message) {
		try {
		    runOnUiThread(new Runnable() {
		    	public void run() {
		    		// The toast layout is inflated on the UI thread for each message and passed to
		    		// UIHelper.
		    		View toastLayout = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		    		UIHelper.displayToast(message, AddCommonPlaceActivity.this, toastLayout);
		    	}
		    });
		   
			} catch (Exception e) {
		 }
	} 
	
	// To use the UI thread from other threads.
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
		try {
		    // Posted to the UI thread; callers pass null with false to reset a field, as resetForm
		    // does.
		    runOnUiThread(new Runnable() { public void run() { UIHelper.setErrorMessage(editText, eMsg, requestFocus);  }});
		   
		} catch (Exception e) {
		}
	} 
	

}
