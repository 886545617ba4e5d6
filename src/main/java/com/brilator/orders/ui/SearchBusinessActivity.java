/*
 * Lets the user choose a pickup or drop-off by searching public places (businesses) and streets,
 * then writes the chosen address into the shared order state in AppManager and opens the next
 * screen. A change in the business or street field restarts a one-second CountDownTimer. When it
 * finishes, a query goes to MessageManager with a Callback, and the callback parses the text reply
 * into AppManager.businessesList or AppManager.streetList. The list is then shown on the UI thread
 * only if its field still has focus. The flags AppManager.isEditPickup, isEditDropoff and
 * isbusinessPickup, checked in that order, decide which order object is written (order or
 * editOrder), which town is searched and which screen comes next. onResume calls resetForm, which
 * clears the form and, for a new order, refills it from a public place already chosen.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.PublicPlace;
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
 * Handles clicks on its own Back and Next buttons, and the editor actions of the street2 and
 * special instructions fields.
 */
public class SearchBusinessActivity  extends AppCompatActivity implements OnClickListener, OnEditorActionListener{

	/** Stores tag Name
	 * 
	 */
	private String TAG = "SearchBusinessActivity";
	EditText editTextStreet=null;
	ListView listViewStreet=null;
	
	/**
     * layout shown while the street suggestion list is hidden
     */
    LinearLayout linearLayoutStreetSearch=null;
	
    /**
     * Town id of the chosen business, looked up from the town name in the clicked row. It is
     * written to the order's city only when not empty.
     */
    String businessTownId = "";
	EditText editTextBusiness=null;
	LinearLayout linearLayout=null;
    /**
     * Town passed to the business search. resetForm sets it by mode.
     */
    String selectedTownId = "";
	
	ListView listViewBusiness=null;
	LinearLayout parent=null;
	/**
	 * stores place id.
	 */
	String publicPlaceId = "";
	EditText editTextStreet2 = null; 
	EditText editTextSpecialIns=null;
	/**
	 * for textview suggestions
	 */
	ArrayAdapter<String> adapter=null;
	
	
     /**
	 * For auto suggestions for streets
	 */
	List<String> streetList=null;
	
	/**
     * timer for search
     */
	private CountDownTimer searchTimer=null;
	
	/**
	 * Adapter built by updateBusinessesListView and set on listViewBusiness.
	 */
	SimpleAdapter simpleAdapter = null;
	  /**
	   * Rows for the business list, each a map with the keys "Name" and "Address" that match the
	   * from array given to SimpleAdapter.
	   */
	  ArrayList<Map<String, String>> businessesList = null;
	
	 final ForegroundColorSpan atcspan = new ForegroundColorSpan(Color.WHITE);

	 	
	/** 
     * Called when the activity is created
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_business);
		
		 getSupportActionBar().setDisplayShowTitleEnabled(true);
		 
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		
		Button buttonNext = (Button) findViewById(R.id.button_next);
		buttonNext.setOnClickListener(this);
		
		parent = (LinearLayout) findViewById(R.id.parent_linear_layout);
		
		linearLayoutStreetSearch = (LinearLayout) findViewById(R.id.linear_layout_search1);
		editTextStreet2 = (EditText) findViewById(R.id.edit_text_street2_address);
		editTextSpecialIns = (EditText) findViewById(R.id.edit_text_special_instructions_address);
		listViewBusiness = (ListView) findViewById(R.id.list_view_businesses);
		editTextBusiness=(EditText) findViewById(R.id.edit_text_search_business);
		linearLayout=(LinearLayout) findViewById(R.id.linear_layout_search);
		editTextStreet = (EditText) findViewById(R.id.edit_text_street1_address);
		// Editor actions from street2, and from special instructions below, both go to
		// onEditorAction, which may run Next.
		editTextStreet2.setOnEditorActionListener(this);
		
		 editTextBusiness.addTextChangedListener(new TextWatcher() {

			 public void afterTextChanged(final Editable s)
		        {
		            // Cancelling the pending timer means only the last change within one second
		            // runs a search. The timer is shared with the street field, so typing here
		            // also drops a pending street search.
		            if (searchTimer != null)
		            {
		                searchTimer.cancel();
		            }

		            // Only changes made while this field has focus start a search. Text set by
		            // code while another field is focused starts none.
		            if (editTextBusiness.isFocused())
		            {
		                final String business = s.toString();
		                // A timer of 1000 ms with a 1000 ms interval acts as a one-second delay:
		                // onTick does nothing and onFinish runs the check.
		                searchTimer = new CountDownTimer(1000, 1000)
		                {
		                    public void onTick(long millisUntilFinished)
		                    {}

		                    public void onFinish()
		                    {
		                        try
		                        {
		                        	
		                            // Three or more characters search and an empty field hides the
		                            // list. One or two characters do nothing and leave the list as
		                            // it is. For example, "Caf" searches and "Ca" does not.
		                            if (business.length() >= 3)
		                            {
		                            	searchBusiness(business.toString());
		                            }
		                            else if (business.length() == 0)
		                            {
		                            	resetBusinessesListView();
		                            }
		                        }
		                        catch (Exception e)
		                        {
		                            Log.e(TAG,"Failed to search Street Hint: "+e.getMessage());
		                        }
		                    }
		                }.start();

		            }
		        }

		        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
		        {
		        }

		        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
		        {
		        }
		        
		    });
		 
		
		listViewBusiness.setOnItemClickListener(new OnItemClickListener() {

	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		
                // text1 holds the place name. text2 holds the "Address" value built in
                // updateBusinessesListView as street(town)-id, for example "5 Oak
                // Ave(Northtown)-42".
                String businessName = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
                String text = ((TextView) view.findViewById(android.R.id.text2)).getText().toString();
                
                
                int openParen = text.indexOf("(");
				int closeParen = text.indexOf(")");
				
				if (openParen != -1 && closeParen != -1)
				{
					// For "5 Oak Ave(Northtown)-42" the town name is "Northtown". It is looked up
					// to a town id, and businessTownId keeps its earlier value when the lookup
					// returns null.
					String townName = text.substring(openParen + 1, closeParen).trim();
					if (townName != null && !"".equals(townName))
					{
						String townIdStr = AppManager.getTownId(townName.trim(), null);
						if (townIdStr != null) businessTownId = townIdStr;
					}
				}
				
				// token[1] is the text between the first and second hyphen, "42" for the example,
				// and it is taken as the place id.
				String[] token=text.split("-");
				
				String placeId = token[1].trim();
				
				// When choosing a dropoff, the same public place as the pickup is rejected and the
				// form, with the id kept for Next, is left unchanged.
				if(!AppManager.isbusinessPickup){
					
					if(placeId.equals(AppManager.order.getPickupPublicPlaceId())){
						 
						UIHelper.showAlert(SearchBusinessActivity.this, "Error:", "Pickup and Drop off cannot be same.");
						return;
					}
					
				}
				// The id is kept only after the check above passes. A rejected row leaves the
				// earlier publicPlaceId in place.
				publicPlaceId = placeId;

                    editTextBusiness.setText(businessName);
                    // The street field gets the text before the parenthesis, "5 Oak Ave" for the
                    // example.
                    editTextStreet.setText(text.substring(0, text.indexOf("(")));
                   // Setting the street text above runs the street watcher, which cancels the
                   // shared timer, so a business search started by setting the business name does
                   // not run.
                   editTextStreet2.requestFocus();
                    resetBusinessesListView();
					
										
			}
	    	
			
	      });
		
		 editTextStreet.addTextChangedListener(new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			 if (searchTimer != null)
		        {
		            searchTimer.cancel();
		        }

		        // Like the business field, only typing while this field has focus starts a search.
		        if (editTextStreet.isFocused())
		        {
		            final String street = s.toString();

		            // The first digit run is the house number. For example, "12 Main St" gives
		            // "12", and after the number and the leading space are removed, "Main St" is
		            // searched.
		            final String nbr = getStreetNumber(street);

		            // Only that first run is removed, so "1 W 31st St" keeps "W 31st St". When nbr
		            // is empty, replacing the empty pattern with an empty string leaves the text
		            // unchanged.
		            String streetWithoutNbr = street.replaceFirst(nbr, "");

		            // Only one leading space is dropped. "12  Main" with two spaces leaves "
		            // Main".
		            if (streetWithoutNbr.length() >= 1)
		            {
		                if (streetWithoutNbr.substring(0, 1).equals(" "))
		                {
		                    streetWithoutNbr = streetWithoutNbr.substring(1);
		                }
		            }

		            final String value = streetWithoutNbr;

		            searchTimer = new CountDownTimer(1000, 1000)
		            {
		                public void onTick(long millisUntilFinished)
		                {}

		                public void onFinish()
		                {
		                    try
		                    {

		                        // Two or more characters after the number search. An empty value,
		                        // as from "12" alone, hides the list, and one character does
		                        // nothing.
		                        if (value.length() >= 2)
		                        {
									// nbr is passed on so the callback can put it back in front of
									// each suggestion.
									searchStreet(value, nbr);
		                        }
		                        else if (value.length() == 0)
		                        {
		                            resetStreetListView();
		                        }
		                    }
		                    catch (Exception e)
		                    {
		                        Log.e(TAG, "Failed to search Street Hint: " + e.getMessage());
		                    }
		                }
		            }.start();
		        }

			
		}

		public void afterTextChanged(Editable s) {
			
			
		}
	});
		 
		 
		 listViewStreet = (ListView) findViewById(R.id.list_view_streets);
			listViewStreet.setOnItemClickListener(new OnItemClickListener() {

		  	
		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    		
		    		try{

		    	    	  // Rows use R.layout.view_contacts_layout, whose contacts_view_Target
		    	    	  // text holds the full suggestion with any house number.
		    	    	  String street = ((TextView) view.findViewById( R.id.contacts_view_Target)).getText().toString();

		    			  // Focus moves to street2 before setText, so the street watcher sees its
		    			  // field unfocused and starts no new search for the chosen text. It still
		    			  // cancels any pending timer.
		    			  editTextStreet2.requestFocus();

		    			  editTextStreet.setText(street);
		                   resetStreetListView();
		    		}
		    		
		    		catch (Exception e) {
					
				}
		     }
				
		    });
			
			parent.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					// A tap on the outer layout moves focus to street2 and hides whichever
					// suggestion list is showing, so a tap outside the fields closes the
					// suggestions.
					runOnUiThread(new Runnable() {
						 public void run() 
				           {
				           try{
				    		   editTextStreet2.requestFocus();
				    		   if(listViewBusiness.getVisibility() == View.VISIBLE)
				    		 resetBusinessesListView();
				    		   
				    		   if(listViewStreet.getVisibility() == View.VISIBLE)
				    		 resetStreetListView();
				    		   
				    		   
				    		   
				           }
				    		catch (Exception e) {
						}
				           }
				    });
				}
			});
			editTextSpecialIns.setOnEditorActionListener(this);
	}

	/** Called on resume
	 * 
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Special instructions stay visible only when isbusinessPickup is set and isEditDropoff is
		// not.
		if(AppManager.isEditDropoff || !AppManager.isbusinessPickup)
		{
			editTextSpecialIns.setVisibility(View.GONE);
		}
		// Runs on every resume, so returning to this screen drops unsaved typing and reads the
		// order again.
		resetForm();
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_option_menu, menu);
		return true;
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item brings MainActivity to the front. Any other item goes to the default
		// handling.
		switch (item.getItemId()) {
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			return true;
		default:
			
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		
		int view_id = v.getId();
		
		switch (view_id) {
		case R.id.button_back:
			moveToPreviousScreen();
			break;
			
		case R.id.button_next:
			next();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The edit flags are checked before isbusinessPickup, so an edit mode takes precedence. Each
	 * branch stops when its save method returns false, which only the two pickup methods can do. A
	 * new-order drop-off then opens payment for delivery orders, order detail for immediate ones,
	 * and pickup time otherwise.
	 */
	private void next(){
		
		if(AppManager.isEditPickup)
		{
			if(!updatePickupAddress()) return;
			UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
		}
		
		else if(AppManager.isEditDropoff)
		{
			if(!updateDropoffAddress()) return;
			UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
		}
		
		else if(AppManager.isbusinessPickup)
		{
			if(!setPickupAddress()) return;
				
				UIHelper.startActivityBringToFront(this, SelectDropoffActivity.class);
			
		}
		
		else 
        {
			if(!setDropoffAddress()) return;
				if (AppManager.order.isDeliveryOrder()) UIHelper.startActivityBringToFront(this, HowToPayActivity.class);
				else if (AppManager.order.isImmediate()) UIHelper.startActivityBringToFront(this, OrderDetailActivity.class);
				else UIHelper.startActivityBringToFront(this, PickupupTimeActivity.class);
		}
		
	}
	
	 /**Sets pick up address.
     * @return
     */
    private boolean setPickupAddress()
    {
    	String street=editTextStreet.getText().toString();
    	
    	
    	// An empty street shows an error on the street field and stops Next before anything is
    	// written to the order.
    	if (street == null || "".equals(street))
        {
            String message = getString(R.string.err_invalid_street_address);
            setErrorMessage(editTextStreet, message, false);
            return false;
        }
    	
    	String businesname = editTextBusiness.getText().toString();
    	
    	// A street holding the marker text "CAN NOT PICK UP HERE!" is refused with a toast naming
    	// the business and its town, and the order is left unchanged.
    	if (street.contains("CAN NOT PICK UP HERE!"))
		{
			String message = "NO PICK UP FROM " +businesname+ ", " + AppManager.getTownName(businessTownId, null);
			displayMessage(message);
			return false;
		}
    	
    	String street2 = editTextStreet2.getText().toString();
    	
    	String special_ins = editTextSpecialIns.getText().toString();
    	
    	// Both branches leave the pickup place id equal to publicPlaceId, which is empty when no
    	// business row was chosen, so an earlier place does not linger.
    	if(!"".equals(publicPlaceId)) AppManager.order.setPickupPublicPlaceId(publicPlaceId);
    	else AppManager.order.setPickupPublicPlaceId("");
    	
    	// An empty businessTownId leaves the order's pickup city as it was.
    	if(!"".equals(businessTownId)) AppManager.order.setPickupCity(businessTownId);
    	
    	AppManager.order.setPickupStreet1(street);

    	AppManager.order.setPickupStreet2(street2);
    	
    	// For "5 Oak Ave" and "Suite 2" the address is "5 Oak Ave, Suite 2". An empty street2
    	// gives just "5 Oak Ave".
    	if ("".equals(street2))
        {
    		AppManager.order.setPickupAddress(street);
        }
        else
        {
        	AppManager.order.setPickupAddress(street + ", " + street2);
        }
    	
    // Without a business name, the location falls back to street1.
    if ("".equals(businesname))
        {
    	AppManager.order.setPickupLocation(AppManager.order.getPickupStreet1());
        }
        else
        {
        	AppManager.order.setPickupLocation(businesname);
        }
    	
    	
    	// Written even when empty, so clearing the field clears the saved instructions.
    	AppManager.order.setSpecialInstructions(special_ins);

    	return true;
    	
    }
    
    /**
     * Same steps as setPickupAddress but on AppManager.editOrder, without the marker-text check.
     */
    private boolean updatePickupAddress()
    {
    	String street=editTextStreet.getText().toString();
    	
        if (street == null || "".equals(street))
        {
            String message = getString(R.string.err_invalid_street_address);
            setErrorMessage(editTextStreet, message, false);
            return false;
        }
        
        String street2 = editTextStreet2.getText().toString();
        String special_ins = editTextSpecialIns.getText().toString();
        
        if(!"".equals(publicPlaceId)) AppManager.editOrder.setPickupPublicPlaceId(publicPlaceId);
    	else AppManager.editOrder.setPickupPublicPlaceId("");
        // clear the saved place id, which EditOrderActivity sends first
        AppManager.editOrder.setPickupCommonPlaceId("");
        
        if(!"".equals(businessTownId)) AppManager.editOrder.setPickupCity(businessTownId);
        
    	AppManager.editOrder.setPickupStreet1(street);
    	AppManager.editOrder.setPickupStreet2(street2);
    	
    	if ("".equals(street2))
        {
    		AppManager.editOrder.setPickupAddress(street);
        }
        else
        {
        	AppManager.editOrder.setPickupAddress(street + ", " + street2);
        }

    	String businessname = editTextBusiness.getText().toString();
    	
        if ("".equals(businessname))
        {
        	AppManager.editOrder.setPickupLocation(AppManager.editOrder.getPickupStreet1());
        }
        else
        {
        	AppManager.editOrder.setPickupLocation(businessname);
        }
        
        AppManager.editOrder.setSpecialInstructions(special_ins);
        // Runs last, so the pickup city ends as AppManager.citySelected whatever businessTownId
        // held.
        AppManager.editOrder.setPickupCity(AppManager.citySelected);

    	return true;

    	
    }
    
  //set dropoff address of order
  	private boolean setDropoffAddress(){
  		
  		// No street check is made here, so an empty street is saved and this method always returns
  		// true. Special instructions are not written for a drop-off.
  		String street=editTextStreet.getText().toString();
        String street2 = editTextStreet2.getText().toString();
        
        if(!"".equals(publicPlaceId)) AppManager.order.setDestinationPublicPlaceId(publicPlaceId);
    	else AppManager.order.setDestinationPublicPlaceId("");
        
        if(!"".equals(businessTownId)) AppManager.order.setDestinationCity(businessTownId);
        
        AppManager.order.setDestinationStreet1(street);
        AppManager.order.setDestinationStreet2(street2);
    	
    	if ("".equals(street2) )
        {
    		AppManager.order.setDropoffAddress(street);
        }
        else
        {
        	AppManager.order.setDropoffAddress(street + ", " + street2);
        }

    	String businessname = editTextBusiness.getText().toString();
    	
        if ("".equals(businessname))
        {
        	// Without a business name, the location falls back to the full drop-off address with
        	// street2, where pickup uses street1 alone.
        	AppManager.order.setDropoffLocation(AppManager.order.getDropoffAddress());
        }
        else
        {
        	AppManager.order.setDropoffLocation(businessname);
        }
       
    	return true;
    	
  	}
  	
  	/**
  	 * Same steps as setDropoffAddress but on AppManager.editOrder, and it also always returns
  	 * true.
  	 */
  	private boolean updateDropoffAddress()
    {
    	String street=editTextStreet.getText().toString();
    	String street2 = editTextStreet2.getText().toString();
    	
    	if(!"".equals(publicPlaceId)) AppManager.editOrder.setDestinationPublicPlaceId(publicPlaceId);
    	else AppManager.editOrder.setDestinationPublicPlaceId("");
    	// clear the saved place id, which EditOrderActivity sends first
    	AppManager.editOrder.setDestCommonPlaceId("");
    	
    	if(!"".equals(businessTownId)) AppManager.editOrder.setDestinationCity(businessTownId);
    	
		AppManager.editOrder.setDestinationStreet1(street);
		
		AppManager.editOrder.setDestinationStreet2(street2);

		if ("".equals(street2) )
        {
    		AppManager.editOrder.setDropoffAddress(street);
        }
        else
        {
        	AppManager.editOrder.setDropoffAddress(street + ", " + street2);
        }
		
		String businessname = editTextBusiness.getText().toString();
    	
        if ("".equals(businessname))
        {
        	AppManager.editOrder.setDropoffLocation(AppManager.editOrder.getDropoffAddress());
        }
        else
        {
        	AppManager.editOrder.setDropoffLocation(businessname);
        }
        
        // Runs last, so the destination city ends as AppManager.citySelected whatever
        // businessTownId held.
        AppManager.editOrder.setDestinationCity(AppManager.citySelected);
       
    	return true;
    	
    	}
    	
  	
  	private void searchBusiness(String pattern) throws UnsupportedEncodingException
    {
  		// The pattern is URL-encoded as UTF-8 before it is sent. For example, "Café Rio" becomes
  		// "Caf%C3%A9+Rio".
  		String query = URLEncoder.encode(pattern, "UTF-8");
		
		Callback callback = new Callback()
		{
			public void onMessage(String message)
			{
				try
				{
					// A null reply, or one that starts with "ERROR-" or equals "CONNECTION ERROR",
					// shows an alert and leaves the previous results untouched.
					if (message == null || message.startsWith("ERROR-") || message.equals("CONNECTION ERROR"))
					{
						UIHelper.showAlert(SearchBusinessActivity.this, "Error", "Failed to Search Businesses: " + message);
						return;
					}
				
					// Records are separated by "-n", each "name:street(town)-id". For example,
					// "Cafe:5 Oak Ave(Northtown)-42-nBakery:9 Elm St(Southtown)-7" gives two
					// records.
					String[] tokens = message.split("-n");

					String[] token = null;
					
					PublicPlace publicPlace = null;

					// Old results are dropped only after a reply that is not an error.
					AppManager.businessesList.clear();
					
					for (int i = 0; i < tokens.length; i++)
					{
						publicPlace=new PublicPlace();
						
						token = tokens[i].split(":");

						// A record needs exactly one colon, and its rest exactly one hyphen.
						// Otherwise it is skipped, so a name holding ":" drops its record.
						if (token.length == 2)
						{
							publicPlace.setPublicPlaceName(token[0].trim());
							
							String streetTownAndId = token[1];
							
							token = streetTownAndId.split("-");
							
							if (token.length == 2)
							{
								publicPlace.setPublicPlaceId(token[1]);
								
								String streetAndTown = token[0];
								
								// For "5 Oak Ave(Northtown)" the street is "5 Oak Ave" and the
								// town "Northtown".
								String streets = streetAndTown.substring(0, streetAndTown.indexOf("(")).trim();
								
								String town = streetAndTown.substring(streetAndTown.indexOf("(") + 1, token[0].indexOf(")")).trim();
								
								publicPlace.setStreet(streets);
								
								publicPlace.setTown(town);
								
								AppManager.businessesList.add(publicPlace);
							}
						}
					}
					
					// When no record parses, no display call is made and the list view is left as
					// it is.
					if (AppManager.businessesList != null && AppManager.businessesList.size() > 0) displayBusinessesList();
				}
				catch (Exception e) {}
			}
		};
		
		 // selectedTownId, set in resetForm, limits the search. The reply comes later through the
		 // callback.
		 MessageManager.findPublicPlaces(selectedTownId, query, AppManager.FLEET_ID, callback);
		
		
	}
	
	private void displayBusinessesList()
    {
        // A result is shown only if the business field still has focus when it arrives. Otherwise
        // the list is hidden, so a late reply does not cover another field.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (editTextBusiness.isFocused())
                {
                    updateBusinessesListView();
                }
                else resetBusinessesListView();
            }
        });
    }
	
	 @SuppressWarnings("unchecked")
	    private void updateBusinessesListView()
	    {
		 // Rows are rebuilt from AppManager.businessesList with a new adapter each time. The
		 // Address value is the street(town)-id form that the row click splits apart again.
		 businessesList = new ArrayList<Map<String, String>>();
	    	for (PublicPlace publicPlace : AppManager.businessesList) {
	           
	           Map<String, String> dataMap = new HashMap<String, String>();
	           
	           dataMap.put("Name", publicPlace.getPublicPlaceName());
	           dataMap.put("Address", publicPlace.getStreet()+"("+publicPlace.getTown()+")-"+publicPlace.getPublicPlaceId());
	           businessesList.add(dataMap);
			}
	    	
	    	String[] from = {"Name","Address"};
	        int[] to = {android.R.id.text1,android.R.id.text2};
	    	simpleAdapter = new SimpleAdapter(SearchBusinessActivity.this, businessesList, android.R.layout.simple_list_item_2, from, to);
	    	
	    	listViewBusiness.setAdapter(simpleAdapter);
		    
		    // The search layout and the result list take turns: one is hidden while the other
		    // shows, and resetBusinessesListView swaps them back.
		    linearLayout.setVisibility(View.GONE);
		    listViewBusiness.setVisibility(View.VISIBLE);
	    	
	    }
	 
	 private void resetBusinessesListView()
	    {
		 businessesList = new ArrayList<Map<String, String>>();
		 
		 	String[] from = {"Name","Address"};
			int[] to = {android.R.id.text1,android.R.id.text2};
		 
		 simpleAdapter = new SimpleAdapter(SearchBusinessActivity.this,businessesList, android.R.layout.simple_list_item_2, from, to);

		 linearLayout.setVisibility(View.VISIBLE);
		 listViewBusiness.setVisibility(View.GONE);
	    }
	 
	 /** 
	     * Called when back button is pressed.
	     */
	 private void moveToPreviousScreen(){
		
		// Back behaves like the system back key.
		super.onBackPressed();
	}
	
	 /**Resets the display for this screen
	     */
	    private void resetForm()
	    {	
	    	// Clears any error left on the street field by a failed Next.
	    	setErrorMessage(editTextStreet, null, false);
	    	
	    	// The same screen serves pickup and drop-off, so a business chosen before leaves
	    	// neither its id nor its town behind.
	    	publicPlaceId = "";
	    	businessTownId = "";
	    	
	    	editTextBusiness.setText("");
	    	// Clearing the street field runs its watcher, which cancels any pending search timer.
	    	editTextStreet.setText("");
	    	editTextStreet2.setText("");
	    	editTextSpecialIns.setText("");
	    	

	    	// Town for the business search: AppManager.citySelected in the edit modes, otherwise
	    	// the order's pickup or destination city.
	    	if(AppManager.isEditPickup){
	    		
	    		selectedTownId = AppManager.citySelected;
	    	}
	    	 else if(AppManager.isEditDropoff){
	    		 selectedTownId = AppManager.citySelected;
			    	
			    }
	    	else if(AppManager.isbusinessPickup){
	    		
	    		selectedTownId = AppManager.order.getPickupCity();
	    	}
	    	else 
	    	{
	    		selectedTownId = AppManager.order.getDestinationCity();
	    	}
	    	// The edit modes start blank. Only a new order refills its fields.
	    	if(AppManager.isEditPickup){
	    		
	    	}
	    	else if(AppManager.isEditDropoff){
	    		
	    	}
	    	else if(AppManager.isbusinessPickup){
	    		
	    		// Fields are refilled only when the order already holds a public place, and its id
	    		// with them, so Next keeps it. Otherwise the form stays blank, as cleared above.
	    		if(!"".equals(AppManager.order.getPickupPublicPlaceId()))
	    		{
	    			// businessTownId is not restored, so Next leaves the order's city unchanged
	    			// unless a new row is clicked.
	    			publicPlaceId = AppManager.order.getPickupPublicPlaceId();
	    			if(!"".equals(AppManager.order.getPickupLocation()))editTextBusiness.setText(AppManager.order.getPickupLocation());
	    			if(!"".equals(AppManager.order.getPickupStreet1()))editTextStreet.setText(AppManager.order.getPickupStreet1());
	    			if(!"".equals(AppManager.order.getPickupStreet2()))editTextStreet2.setText(AppManager.order.getPickupStreet2());
	    			if(!"".equals(AppManager.order.getSpecialInstructions()))editTextSpecialIns.setText(AppManager.order.getSpecialInstructions());
	    		}
	    	}
	    	else{
	    		
	    		if(!"".equals(AppManager.order.getDestinationPublicPlaceId()))
	    		{
	    			publicPlaceId = AppManager.order.getDestinationPublicPlaceId();
	    			if(!"".equals(AppManager.order.getDropoffLocation()))editTextBusiness.setText(AppManager.order.getDropoffLocation());
	    			if(!"".equals(AppManager.order.getDestinationStreet1()))editTextStreet.setText(AppManager.order.getDestinationStreet1());
	    			if(!"".equals(AppManager.order.getDestinationStreet2()))editTextStreet2.setText(AppManager.order.getDestinationStreet2());
	    			if(!"".equals(AppManager.order.getSpecialInstructions()))editTextSpecialIns.setText(AppManager.order.getSpecialInstructions());
	    		}
	    	}
	    	
	    }
	    
	private void searchStreet(String pattern, final String nbr) throws UnsupportedEncodingException
    {
        final String query = URLEncoder.encode(pattern, "UTF-8");
        

        Callback callback = new Callback()
        {
            public void onMessage(String message)
            {
                try
                {
                    // The list is cleared before the error check, so an error response empties it;
                    // the list backs the shown adapter, so the view is refreshed, which hides it.
                    AppManager.streetList.clear();

                    if (message == null || message.startsWith("ERROR-") || message.equals("CONNECTION ERROR"))
                    {
                        displayStreeetsList();
                        return;
                    }

                    String [] streetsArray = message.split("-n");

                    for (int i = 0; i < streetsArray.length; i++)
                    {
                        // Empty pieces, as from two separators in a row, are skipped.
                        if (!"".equals(streetsArray[i]))
                        {
                            // With a number typed, each suggestion gets it back in front. nbr "12"
                            // and the reply "Main St-nMain Ave" give "12 Main St" and "12 Main
                            // Ave".
                            if ("".equals(nbr))
                            {
                                AppManager.streetList.add(streetsArray[i].trim());
                            }
                            else
                            {
                                AppManager.streetList.add(nbr + " " + streetsArray[i].trim());
                            }
                        }
                    }
                    
                    if(AppManager.streetList != null) displayStreeetsList();
                }
                catch (Exception e)
                {}
            }
        };
        String cityBeenUsed = null;
        
        // City used for the street search, chosen by mode as in resetForm.
        if(AppManager.isEditPickup) cityBeenUsed = AppManager.citySelected;
        else if(AppManager.isEditDropoff) cityBeenUsed = AppManager.citySelected;
        else if(AppManager.isbusinessPickup) cityBeenUsed = AppManager.order.getPickupCity();
        else cityBeenUsed = AppManager.order.getDestinationCity();
        
        // An empty city sends no request, and the suggestions stay as they were.
        if (!"".equals(cityBeenUsed)) MessageManager.findStreets(query, cityBeenUsed, AppManager.FLEET_ID, callback);
        else
        {
            runOnUiThread( new Runnable()
                {
                    public void run()
                    {
                    }
                });
        }
    }
	
	/**Displays list of streets
	 * 
	 */
	private void displayStreeetsList(){
		runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Same focus rule as for businesses: a reply that comes after the street field
                // lost focus hides the list.
                if (editTextStreet.isFocused()) updateStreetListView();
                else resetStreetListView();
            }
        });
	}
	
	/**Updates Streetlist view 
	 * 
	 */
	private void updateStreetListView() 
		    
			{
		    	// streetList points at AppManager.streetList itself, so an adapter built on it
		    	// sees the callback's later changes, and notifyDataSetChanged is enough to refresh
		    	// it.
		    	streetList=AppManager.streetList;
		    	
		    	// An empty result hides the list instead of showing an empty one.
		    	if(streetList.size() == 0){
		    		resetStreetListView();
		    	}
		    	else{
		    	
		    	
		    	// adapter is null after every reset, so the first result after a reset builds a
		    	// new adapter on the shared list and sets it on the view.
		    	if(adapter == null)
		    	{
		    	  adapter= new ArrayAdapter<String>(SearchBusinessActivity.this, R.layout.view_contacts_layout, streetList);
		    	  listViewStreet.setAdapter(adapter);
		    	}
		    	else
		    	{
			    	 adapter.notifyDataSetChanged();
		    	}
		    	
		    	
		    	
		    	linearLayoutStreetSearch.setVisibility(View.GONE);
		    	listViewStreet.setVisibility(View.VISIBLE);
		    	}
		 
		    }
	/**
	 * Clears street suggestions and hides the street list
	 * 
	 */
	private void resetStreetListView() 
		    
		    {
		    	
		    	streetList=new ArrayList<String>();
		    	
		    	if(adapter == null)
		    	{
		    		
		    	  adapter= new ArrayAdapter<String>(SearchBusinessActivity.this, R.layout.view_contacts_layout,streetList);
		    	}
		    	
		    	else
		    	{
			    	 adapter.notifyDataSetChanged();
		    	}
		    	
		    	// The search layout is shown again in place of the suggestion list.
		    	linearLayoutStreetSearch.setVisibility(View.VISIBLE);
		    	listViewStreet.setVisibility(View.GONE);
		    	
		    	// Clearing the field forces the next updateStreetListView to build and attach a
		    	// fresh adapter.
		    	adapter = null;
		    	
		    	
		    }
	 /**Sets error message for edit text field
		 * @param editText EditText UI field
		 * @param message error message
		 */
	private void setErrorMessage(final EditText editText, final String message, final boolean requestFocus)
    {
    	
    	try
    	{
    	
            // runOnUiThread runs the work at once on the UI thread and posts it from any other
            // thread, so callbacks may call this.
            runOnUiThread( new Runnable()
            {
                public void run()
                {
                    UIHelper.setErrorMessage(editText, message, requestFocus);
                }
            });
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
	
	/**Displays message on toast
	 * 
	 * @param msg message to be displayed on toast 
	 */
	private void displayMessage(final String msg)
    {
    	try{
    		
    		runOnUiThread( new Runnable()
            {
                public void run()
                {
                	LayoutInflater inflater = getLayoutInflater();
        		    // The toast view is inflated from R.layout.toast_layout and shown by UIHelper
        		    // for Toast.LENGTH_SHORT.
        		    View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        		    UIHelper.displayToast(msg, SearchBusinessActivity.this, layout, Toast.LENGTH_SHORT);
                }
            });
    		 }
        catch(Exception e)
        {
        	
        }
    	
    }
	
	private String  getStreetNumber(String streetname)
    {
        // The first run of digits in the street text is the house number.
        StringBuilder numbers = new StringBuilder();

        // For example, "12 Main St 3" gives "12".
        Pattern numberPattern = Pattern.compile("\\d+");

        Matcher matcher  = numberPattern.matcher(streetname);

        // find() stops at the first match, so only the first digit run is used.
        if (matcher.find()) {
            numbers.append(matcher.group());
        }
        
        // Text without digits gives an empty string. For example, "Main St" gives "".
        return numbers.toString();
    	
    }

	public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
		// Done on either field runs Next. The Next action runs it only when special instructions
		// are hidden, so from street2 it otherwise just moves on. Returning false lets the system
		// handle the action as well.
		if(actionId == EditorInfo.IME_ACTION_DONE) next();
    	else if(actionId == EditorInfo.IME_ACTION_NEXT)
    	{
    		if(editTextSpecialIns.getVisibility() == View.GONE)
    		{
    			next();
    		}
    	}
    	return false;
	}
	
	
}
