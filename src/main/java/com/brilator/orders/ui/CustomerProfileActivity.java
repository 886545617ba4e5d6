/*
 * Shows the signed-in customer's profile as four pager tabs (contacts, common places, recent
 * places and cards on file), plus controls for fingerprint login, password and username change,
 * and account deletion. Each onResume starts a fixed chain of server calls: contacts, then common
 * places, then cards. Each callback parses a delimited reply into the shared lists on AppManager
 * and then starts the next request. Only the card callback attaches the pager adapter and restores
 * the saved tab. The public get...View methods fill one list row and wire its delete and edit
 * actions, and refresh() restarts the whole activity so every list is fetched again. The progress
 * dialog in pDialog is shared by all of these flows and is replaced each time one starts.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.CustomerProfilePagerAdapter;
import com.brilator.orders.app.Logger;
import com.brilator.orders.app.WebService;
import com.brilator.orders.databeans.CustomerCommonPlaceDataBean;
import com.brilator.orders.databeans.CustomerContact;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.CustomerRecentsDataBean;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerProfileActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{

	/**
	 * Log tag for the Log.w and Logger calls below.
	 */
	private static String			TAG					=	"CustomerProfileActivity";
	/**
	 * Built in onCreate but not set on mPager until the card list has loaded, so the tabs stay
	 * empty until the whole load chain finishes.
	 */
	CustomerProfilePagerAdapter		mAdapter			=	null;
	ViewPager						mPager				=	null;
	/**
	 * Single progress dialog shared by the load chain and every delete or mark-as-default action;
	 * each showProgressDialog call stores its result here so the next hideProgress call closes it.
	 */
	ProgressDialog					pDialog				=	null;
	/**
	 * Mirrors the "fingerprint" boolean preference; onResume sets its state and its listener
	 * writes the preference back.
	 */
	Switch fingerprintSwitch;
	
	/**
	 * These four buttons act as the tab headers: each one jumps the pager to a fixed page, and
	 * setPagerViewTabsTextColor colours the selected one blue.
	 */
	Button							 buttonPhoneNumber	=	null;
	Button							 buttonCreditCard	=	null;
	Button							 buttonCommonPlaces	=	null;
	Button							 buttonRecentPlaces	=	null;
	TextView						 textViewCustomerId =   null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup runs in one try block, so an exception at any step prints the trace and leaves
		// every later view unwired.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_customer_profile);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		
			System.out.println("inside onCreate()..");
			
			// The adapter gets this activity, which exposes the public get...View methods used to
			// fill each row.
			mAdapter 						= 	new CustomerProfilePagerAdapter(getSupportFragmentManager(), this);	
			mPager 							= 	(ViewPager) findViewById(R.id.pager);
			// Swiping fires onPageSelected, which saves the tab index and updates the header
			// colours.
			mPager.addOnPageChangeListener(this);
			
			buttonPhoneNumber				= 	(Button) findViewById(R.id.button_phone_numbers);
			buttonPhoneNumber.setTextColor(ContextCompat.getColor(this, R.color.blue));
			buttonCreditCard				= 	(Button) findViewById(R.id.button_credit_card);
			buttonCommonPlaces				= 	(Button) findViewById(R.id.button_common_places);
			buttonRecentPlaces				= 	(Button) findViewById(R.id.button_recent_places);
			
			// Header-to-page mapping: 0 contacts, 1 common places, 2 recent places, 3 cards.
			// addContactOrPlaceScreen and setPagerViewTabsTextColor rely on the same indices.
			buttonPhoneNumber.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(0);
					setPagerViewTabsTextColor(0);
				}
			});
			
			buttonCommonPlaces.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(1);
					setPagerViewTabsTextColor(1);
				}
			});

			buttonRecentPlaces.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(2);
					setPagerViewTabsTextColor(2);
				}
			});			
			
			buttonCreditCard.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(3);
					setPagerViewTabsTextColor(3);
				}
			});
			
			textViewCustomerId = (TextView) findViewById(R.id.text_view_customer_id);
			// Needs AppManager.customerInfo to be set before this screen starts; the same id is
			// used by every request below.
			textViewCustomerId.setText(AppManager.customerInfo.getCustomerId());

			//fingerprint stuff
			LinearLayout fingerPrintLayout = (LinearLayout)findViewById(R.id.fingerprint_layout);
			fingerprintSwitch = (Switch)findViewById(R.id.enable_fingerprint_switch);
			//check if device support it
			boolean fingerprintAvailable = UIHelper.checkBiometricHardwareAvailable(this);
			// The fingerprint row is shown only when UIHelper reports biometric hardware; the
			// switch is still wired either way.
			if(fingerprintAvailable){
				fingerPrintLayout.setVisibility(View.VISIBLE);
			}else{
				fingerPrintLayout.setVisibility(View.GONE);
			}

			// onResume calls setChecked, which fires this listener whenever the state actually
			// changes, so the preference is then written back with the value it already had.
			fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					try {
						if (checked) {
							UIHelper.setBooleanPreferencesValue(CustomerProfileActivity.this, "fingerprint", true);
						} else {
							UIHelper.setBooleanPreferencesValue(CustomerProfileActivity.this, "fingerprint", false);
						}
					} catch (Exception ex) {
						Logger.v(TAG, ex);
					}
				}
			});

			// Each of these three buttons only navigates or opens a dialog; an exception from that
			// call is caught and logged with empty strings.
			final Button buttonPasswordReset = (Button) findViewById(R.id.btn_reset_password);
			buttonPasswordReset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						changePassword();

					} catch (Exception ex) {
						Logger.e("", "");
					}
				}
			});

			final Button buttonUsernameReset = (Button) findViewById(R.id.btn_reset_username);
			buttonUsernameReset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						changeUsername();

					} catch (Exception ex) {
						Logger.e("", "");
					}
				}
			});


			final Button buttonprofileDelete = findViewById(R.id.btn_delete_profile);
			buttonprofileDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						showFinalAccountDeletionAlert();

					} catch (Exception ex) {
						Logger.e("", "");
					}
				}
			});
			
			
		}
		catch (Exception  e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Inflates the menu and makes sure an add item exists, then gives it a custom button so a tap
	 * calls addContactOrPlaceScreen directly.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.customer_profile, menu);
		try{
			MenuItem itemAddContact = menu.findItem(R.id.item_add_contact);
			if(null == itemAddContact) {
				// If the menu resource has no add item, one is added under the same id, so the
				// R.id.item_add_contact case in onOptionsItemSelected still matches.
				itemAddContact = menu.add(Menu.FIRST, R.id.item_add_contact, Menu.NONE, R.string.button_add);				
			}
		 
			Button customActionViewButton = new Button(getApplicationContext());
			customActionViewButton.setText(R.string.button_add);
			customActionViewButton.setTextColor(ContextCompat.getColor(this, R.color.white));
			customActionViewButton.setTextSize(17);
			customActionViewButton.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_black));
			customActionViewButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addContactOrPlaceScreen();
				}
			});
		 
			// Once an action view is set, taps go to the button's own listener rather than through
			// onOptionsItemSelected.
			itemAddContact.setActionView(customActionViewButton);				
			
		}
		catch (Exception  e) {
			
		}
		// Returns true even if building the button failed, so the inflated menu is still shown.
		return true;
	}
	
	/**
	 * Clears the session, turns off auto-login, and keeps stored biometric data only while the
	 * fingerprint preference is on.
	 */
	private void logout() {
		//call this method to logout from the app
		AppManager.resetUser();
		AppManager.tryAutoLogin = false;
		//delete fingerprint data if disabled
		if(!UIHelper.getBooleanPreferencesValue(this,"fingerprint")){
			UIHelper.deleteBiometricUserData(this);
		}
		UIHelper.logout(this, true,false);

	}

	private void changePassword(){

		UIHelper.startActivityBringToFront(this, ChangePasswordActivity.class);

	}

	private void changeUsername(){

		UIHelper.startActivityBringToFront(this, ResetUsernameActivity.class);

	}

	/**
	 * Only "Yes" sends the deletion request; "No" just closes the dialog.
	 */
	private void showFinalAccountDeletionAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Profile Deletion");
		builder.setMessage("Are you sure you want to delete the account?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				deleteUserProfile();

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		builder.show();
	}


	/**
	 * Sends the delete request with a query fragment built from the stored username, then acts on
	 * the text of the reply.
	 */
	private void deleteUserProfile(){


		final String username = UIHelper.getPreferencesValue(CustomerProfileActivity.this, "username");

		// Example: customer id 42 and username "ann" give "&cid=42&un=ann".
		String userString = "&cid=" + AppManager.customerInfo.getCustomerId() + "&un=" + username;

		MessageManager.deleteUserProfile(userString, "1", new Callback() {
			@Override
			public void onMessage(String result) {

				// The order of checks matters: "ERROR" is tested first, so an error text that also
				// contains "true" is not taken as success. A reply that contains none of the three
				// markers does nothing at all.
				if (result.contains("ERROR")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CustomerProfileActivity.this);
					builder.setTitle("Profile Deletion Failed");
					builder.setMessage("Unable to delete the profile, please contact Example Cabs for further help");

					builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							return;
						}
					});
					builder.show();
					return;
				}else if (result.contains("true")) {
					// Success ends the session through logout(), which leaves this screen.
					logout();
					return;
				}else if (result.contains("false")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CustomerProfileActivity.this);
					builder.setTitle("Profile Deletion Failed");
					builder.setMessage("Unable to delete the profile, please contact Example Cabs for further help");

					builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							return;
						}
					});
					builder.show();
					return;
				}

			}
		});

	}
	
    /**
     * The home arrow uses NavUtils up navigation, which needs a parent activity declared for this
     * screen in the manifest.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch (item.getItemId()) {

	    	case android.R.id.home:
	    		// app icon in action bar clicked; go home

                NavUtils.navigateUpFromSameTask(this);
	    		return true;
	    	case R.id.item_add_contact:
	    		addContactOrPlaceScreen();
	    		return true;
	    		
			// Logout breaks instead of returning, so the method then returns whatever the
			// superclass returns for this item.
			case R.id.item_logout:
				logout();
				break;

			case R.id.item_nav_home:
				UIHelper.startActivityBringToFront(this,MainActivity.class);
				return true;
			
    	}
	    
    	return super.onOptionsItemSelected(item);
	}
    
    
    /**
     * Runs on every return to the screen and starts the contacts → common places → cards load
     * chain.
     */
    @Override
	public void onResume() {
    	super.onResume();
    	
    	// When UIHelper.hideProgress reports false for the current dialog, refresh() restarts the
    	// activity; the rest of this method still runs on the instance being finished.
    	if(!UIHelper.hideProgress(pDialog)) {
    		refresh();
    	}

    	//do biometric setup
		if(UIHelper.getBooleanPreferencesValue(this,"fingerprint")){
			fingerprintSwitch.setChecked(true);
		}else{
			fingerprintSwitch.setChecked(false);
		}

    	loadCustomerContacts();
	}
    
    /**
     * Opens the add screen for the tab currently shown, first clearing the matching shared edit
     * slot so no previously edited item is handed along.
     */
    private void addContactOrPlaceScreen() {
    	int currentItem = mPager.getCurrentItem();
    	switch(currentItem) {
    	    case 0 : {
    	    	AppManager.editCustomerContact = null;
    	    	UIHelper.startActivityBringToFront(this, AddContactActivity.class);
    	    	break;
    	    }
    	    	
    	    case 1 : {
    	    	AppManager.editCustomerComonPlace = null;
    	    	UIHelper.startActivityBringToFront(this, AddCommonPlaceActivity.class);
    	    	break;
    	    }
    	    	
    	    // Recent places also open AddCommonPlaceActivity, but with the recent-place slot
    	    // cleared instead of the common-place slot.
    	    case 2 : {
    	    	AppManager.editCustomerRecentPlace = null;
    	    	UIHelper.startActivityBringToFront(this, AddCommonPlaceActivity.class);
    	    	break;
    	    }
    	    	
    	    // The card screen gets a fresh blank card and the edit flag off. Pages outside 0–3 do
    	    // nothing.
    	    case 3 : {
    	    	AppManager.isEditCreditCard = false;
    	    	AppManager.creditCard = new CustomerCreditCard();
    	    	UIHelper.startActivityBringToFront(this, AddCreditCardDetailsActivity.class);
    	    	break;
    	    }
    	}
    }

    /**
     * Second step of the load chain. It parses common places into AppManager.customerCommonPlaces
     * and then starts the card request.
     */
    private void loadCustomerCommonPlaces() {
		
    	String customerId		=	AppManager.customerInfo.getCustomerId();
    	
		MessageManager.getCustomerCommonPlaces(customerId, AppManager.FLEET_ID, new Callback() {
			
			@Override
			public void onMessage(String message) {
				try {
					if(!message.startsWith("ERROR-") && !"".equals(message.trim())) {
						// Records are '|'-separated. A non-blank reply always splits into at least
						// one element, so the list is always cleared here.
						String[] commonPlaceData = message.split("\\|");
						if(commonPlaceData.length > 0) {
							AppManager.customerCommonPlaces.clear();
							for(int i = 0; i < commonPlaceData.length; i++) {
								// Fields are ':'-separated. A limit of 10 keeps any further colons
								// inside the tenth field. Example: "7:Home:Springfield:1 Main
								// St:Home" has 5 fields, so it is accepted with no state or public
								// place id.
								String[] place			=	commonPlaceData[i].split(":", 10);
								CustomerCommonPlaceDataBean customerCommonPlaceDataBean		=	null;
								
								// Records with fewer than 5 fields are skipped silently. Fields 5
								// to 7 are not read. State needs at least 9 fields and public
								// place id needs 10.
								if(place.length >= 5) {
									customerCommonPlaceDataBean	= new CustomerCommonPlaceDataBean();
									customerCommonPlaceDataBean.setCommonPlaceId(place[0].trim());
									customerCommonPlaceDataBean.setPlaceName(place[1].trim());
									customerCommonPlaceDataBean.setCity(place[2].trim());
									customerCommonPlaceDataBean.setStreet1(place[3].trim());
									customerCommonPlaceDataBean.setPublicPlaceName(place[4].trim());
									if(place.length >= 9) {
										customerCommonPlaceDataBean.setState(place[8].trim());
									}
									if(place.length >= 10) {
										customerCommonPlaceDataBean.setPublicPlaceId(place[9].trim());
									}
									AppManager.customerCommonPlaces.add(customerCommonPlaceDataBean);
								}
							}
						}
					}
					
					// An exception while parsing jumps past this call, so the card request never
					// runs and the pager never gets its adapter.
					loadCustomerCreditCardDetails();
				}
				catch (Exception  e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    
    /**
     * First step of the load chain. It shows the progress dialog, then parses contacts into
     * AppManager.customerContacts before starting the common-place request.
     */
    private void loadCustomerContacts(){
    	String customerId		=	AppManager.customerInfo.getCustomerId();
    	pDialog					=	UIHelper.showProgressDialog(pDialog, true, CustomerProfileActivity.this, "Retrieving Profile Info...");
    	// A null from showProgressDialog makes refresh() restart the activity, and the request
    	// below is still sent.
    	if(pDialog == null) {
    		refresh();
    	}

    	MessageManager.getCustomerContacts(customerId, AppManager.FLEET_ID, new Callback() {
			
			@Override
			public void onMessage(String message) {
				try {
					if(!message.startsWith("ERROR-") && !"".equals(message.trim())) {
							String[] contactData = message.split("\\|");
							if(contactData.length > 0) {
								AppManager.customerContacts.clear();
								for(int i = 0; i < contactData.length; i++) {
									// Contact fields are '-'-separated as
									// id-type-data[-shortName]. Records with two or fewer parts
									// are skipped.
									String[] contact			=	contactData[i].split("-");
									CustomerContact customerContact		=	null;
									
									if(contact.length > 2) {
										customerContact	= new CustomerContact();
										customerContact.setContactId(contact[0].trim());
										customerContact.setContactTypeId(contact[1].trim());
										// e-mail addresses may contain '-', so rejoin the middle parts
										if("Email".equals(contact[contact.length -1]) && contact.length > 4){
											String email = "";
											for (int j = 2; j < contact.length -1 ; j++){
												email += contact[j] + "-";
											}
											// Drops the trailing '-' added after the last rejoined
											// piece.
											email = email.substring(0,email.length()-1);
											customerContact.setData(email.trim());
											customerContact.setShortName(contact[contact.length-1]);
										}else {
											customerContact.setData(contact[2].trim());
											if(contact.length > 3) {
												customerContact.setShortName(contact[3].trim());
											}
										}
										AppManager.customerContacts.add(customerContact);
									}

								}
							}
						}
					// Runs after any reply, including error or blank ones, unless parsing threw an
					// exception.
					loadCustomerCommonPlaces();
					}

				catch (Exception  e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    /**
     * Last step of the load chain. It rebuilds the card list and default card, then attaches the
     * adapter and restores the saved tab.
     */
    private void loadCustomerCreditCardDetails() {
    	String customerId		=	AppManager.customerInfo.getCustomerId();
		MessageManager.getCustomerCreditCardDetails(customerId, AppManager.FLEET_ID, new Callback() {
			
			@Override
			public void onMessage(String message) {
				try {
					String[] ccofs;
					// Both are reset before the reply is checked, so an error reply leaves an
					// empty list and a blank default card.
					AppManager.customerCreditsList.clear();
					AppManager.defaultCreditCard=new CustomerCreditCard();
					if(!message.startsWith("ERROR-") && !"".equals(message.trim())) {
						// Cards are separated by "&&" and fields by '|'. At least 16 fields are
						// needed, because ids sit at indices 14 and 15; index 16 is never read.
						String[] creditCardDataList = message.split("&&");
						for (String item : creditCardDataList) {
							ccofs = item.trim().split("\\|");
							CustomerCreditCard customerCreditCard = null;
							if (ccofs.length > 0 && ccofs.length > 15) {
								customerCreditCard = new CustomerCreditCard();

								customerCreditCard.setCardId(ccofs[14].trim());
								customerCreditCard.setCardBillingId(ccofs[15].trim());
								customerCreditCard.setCardType(ccofs[0].trim());
								customerCreditCard.setCardName(ccofs[1].trim());
								customerCreditCard.setCardNumber(ccofs[2].trim());
								customerCreditCard.setCardExpiry(ccofs[3].trim());
								customerCreditCard.setCardCVV(ccofs[4].trim());
								customerCreditCard.setCardFirstName(ccofs[5].trim());
								customerCreditCard.setCardLastName(ccofs[6].trim());
								customerCreditCard.setCardEmail(ccofs[7].trim());
								String isOutSide_Us = ccofs[13].trim();

								// Index 13 chooses the address handling: "F" reads indices 8–12 as
								// state, city, address, address 2 and zip; "T" blanks them. Any
								// other value leaves both the flag and the address unset.
								if (isOutSide_Us.equals("F")) {
									customerCreditCard.setIsOutSideUS(false);
									customerCreditCard.setCardState(ccofs[8].trim());
									customerCreditCard.setCardCity(ccofs[9].trim());
									customerCreditCard.setCardAddress(ccofs[10].trim());
									customerCreditCard.setCardAddress2(ccofs[11].trim());
									customerCreditCard.setCardZip(ccofs[12].trim());
								} else if (isOutSide_Us.equals("T")) {
									customerCreditCard.setIsOutSideUS(true);
									customerCreditCard.setCardState("");
									customerCreditCard.setCardCity("");
									customerCreditCard.setCardAddress("");
									customerCreditCard.setCardAddress2("");
									customerCreditCard.setCardZip("");
								}

								// Indices 17 to 20 are optional: default flag, days to expiry,
								// activation flag and phone. Each is read only when the reply is
								// long enough.
								if (ccofs.length > 17) {
									customerCreditCard.setDefaultCard(ccofs[17]);
								}
								if (ccofs.length > 18) {
									try {
										// A non-numeric days value is ignored and leaves the field
										// unset.
										customerCreditCard.setCardExpiryDays(Integer.parseInt(ccofs[18]));
									}catch (Exception ex){

									}
								}
								if (ccofs.length > 19) {
									customerCreditCard.setCardIsActivated(ccofs[19]);
								}
								if (ccofs.length > 20) {
									customerCreditCard.setPhoneNumber(ccofs[20]);
								}

								// A card flagged "1" is stored as the default and is kept out of
								// customerCreditsList. If several cards are flagged "1", the last
								// one parsed wins.
								if ("1".equals(customerCreditCard.getDefaultCard())) {
									AppManager.defaultCreditCard = customerCreditCard;
								} else {
									AppManager.customerCreditsList.add(customerCreditCard);
								}
								// Set to true when any card parses; it is never cleared here, only
								// by a successful delete in getCreditCardView.
								AppManager.customerInfo.setHaveCCOFRegistered(true);
							}


						}
						//set first card as default automatically
						if(AppManager.customerCreditsList.size()==1 && AppManager.defaultCreditCard.getDefaultCard().equals("0")){
							//only one card
							MessageManager.markAsDefaultCard(AppManager.customerCreditsList.get(0).getCardId(),AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new Callback() {
								// When exactly one non-default card exists and the default is
								// still "0", it is marked default on the server. This reply only
								// closes the progress dialog and does not reload the list.
								@Override
								public void onMessage(String result) {
									UIHelper.hideProgress(pDialog);
								}
							});

						}
					}
					
					// The adapter is attached only here, after all three lists have loaded. The
					// saved tab index comes from onPageSelected, so the tab survives the restart
					// done by refresh().
					mPager.setAdapter(mAdapter);
					mPager.setCurrentItem(AppManager.currentCustomerProfileTab);
					setPagerViewTabsTextColor(AppManager.currentCustomerProfileTab);
					
					// Same restart rule as in onResume: a false from hideProgress triggers
					// refresh().
					if(!(UIHelper.hideProgress(pDialog))) {
						refresh();
					}
				}
				catch (Exception  e) {
					e.printStackTrace();
				}

			}

		});
	}
	
	/**
	 * Fills one contact row and wires its buttons; a null contact or null view returns the view
	 * unchanged.
	 */
	public View getContactView(final View layoutView, final CustomerContact contact, int position, CustomerContactsAdapter customerContactsAdapter) {
		if(contact != null && layoutView != null) {
			try {
				String placeDetail = contact.getData();
				TextView textViewPlace = (TextView ) layoutView.findViewById(R.id.text_view_contact__place_detail);
				textViewPlace.setText(placeDetail);
				
				TextView textViewContactType = (TextView ) layoutView.findViewById(R.id.text_view_contact_type);
				textViewContactType.setText(contact.getShortName());
				
				Button deleteButton = (Button ) layoutView.findViewById(R.id.button_contact_place_delete);
				deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 AlertDialog.Builder alert = new AlertDialog.Builder(CustomerProfileActivity.this);
						 alert.setTitle("Delete Contact?");
						 alert.setMessage("Do you really want to delete this contact?");
						 alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int whichButton) {
						 		 if(dialog != null) {
						 			 dialog.dismiss();
						 		 }
						 		 pDialog					=	UIHelper.showProgressDialog(pDialog, true, CustomerProfileActivity.this, "Please wait ...");
						 		 // Success means a non-null reply that neither starts with "ERROR"
						 		 // nor equals "CONNECTION ERROR". The second test is needed
						 		 // because that text does not start with "ERROR".
						 		 MessageManager.removeContact(AppManager.customerInfo.getCustomerId(), contact.getContactId(), AppManager.FLEET_ID, new Callback() {
									
									@Override
									public void onMessage(String message) {
										UIHelper.hideProgress(pDialog);
										if(message != null && !message.startsWith("ERROR") && !message.equals("CONNECTION ERROR")) {
											
							    			displayMessage("Your Contact " + contact.getData() + " has been deleted!");
											// The local list is updated first, then a stored
											// callback number matching this contact is cleared,
											// and then the restart reloads everything from the
											// server.
											AppManager.customerContacts.remove(contact);
											removeFromSharedPreferences(contact.getData());
											refresh();
							    		}
							    		else{
							    			UIHelper.showAlert(CustomerProfileActivity.this, "Error!", "Failed to delete your contact!");
							    			Log.w(TAG,  "Failed to delete your contact, reason [" + message + "]" );
							    		}
									}
								});
						  }

						 });
						 alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
						 
							 @Override
							 public void onClick(DialogInterface dialog, int whichButton) {
														  
							 }
						 }); 
						 alert.show();
					}
				});
				
				Button editButton = (Button ) layoutView.findViewById(R.id.button_contact_place_edit);
				editButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The edit screen gets its item through this shared slot rather than
						// through the Intent.
						AppManager.editCustomerContact = contact;
						UIHelper.startActivityBringToFront(CustomerProfileActivity.this, AddContactActivity.class);
					}
				});
			}
			catch (Exception  e) {
				e.printStackTrace();
			}
		}
		
		return layoutView;
	}
	
	/**
	 * Fills one common-place row as "name\nstreet1, city[, state]". Example: "Home", "1 Main St",
	 * "Springfield" with state "" gives "Home\n1 Main St, Springfield".
	 */
	public View getCommonPlaceView(final View layoutView, final CustomerCommonPlaceDataBean commonPlaceDataBean, int position, CustomerCommonPlacesAdapter customerCommonPlacesAdapter) {
		
		if(commonPlaceDataBean != null) {
			StringBuilder sb = new StringBuilder(commonPlaceDataBean.getPlaceName() + "\n" +
								commonPlaceDataBean.getStreet1() + ", " + commonPlaceDataBean.getCity());
			if(!"".equals(commonPlaceDataBean.getState())) {
				sb.append(", " + commonPlaceDataBean.getState());
			}
			TextView textViewPlace = (TextView ) layoutView.findViewById(R.id.text_view_contact__place_detail);
			textViewPlace.setText(sb.toString());
			
			Button deleteButton = (Button ) layoutView.findViewById(R.id.button_contact_place_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CustomerProfileActivity.this);
					alert.setTitle("Delete Common Place?");
					alert.setMessage("Do you really want to delete this Common Place?");
					alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(dialog != null) {
								dialog.dismiss();
							}
							pDialog					=	UIHelper.showProgressDialog(pDialog, true, CustomerProfileActivity.this, "Please wait ...");
							// Uses the same success test as contact deletion. The shared list is
							// updated before refresh() restarts the screen.
							MessageManager.removeCommonPlace(AppManager.customerInfo.getCustomerId(), commonPlaceDataBean.getCommonPlaceId(), AppManager.FLEET_ID, new Callback() {
									
								@Override
								public void onMessage(String message) {
									UIHelper.hideProgress(pDialog);
									if(message != null && !message.startsWith("ERROR") && !message.equals("CONNECTION ERROR")) {
										
										displayMessage("Your Common Place " + commonPlaceDataBean.getPlaceName() + " has been deleted!");
										AppManager.customerCommonPlaces.remove(commonPlaceDataBean);
										refresh();
									}
									else{
										UIHelper.showAlert(CustomerProfileActivity.this, "Error!", "Failed to delete your Common Place!");
										Log.w(TAG,  "Failed to delete your Common Place, reason [" + message + "]" );
									}
								}
							});
						}
	
					});
					alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
					 
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
													  
						}
					}); 
					alert.show();
				}
			});
			
			Button editButton = (Button ) layoutView.findViewById(R.id.button_contact_place_edit);
			editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passed to AddCommonPlaceActivity through AppManager, as for contacts.
					AppManager.editCustomerComonPlace = commonPlaceDataBean;
					UIHelper.startActivityBringToFront(CustomerProfileActivity.this, AddCommonPlaceActivity.class);
				}
			});
		}
		
		return layoutView;
	}
	
	/**
	 * Fills one recent-place row using the same text layout as common places; deleting calls a
	 * REST endpoint directly instead of going through MessageManager.
	 */
	public View getRecentPlaceView(final View layoutView, final CustomerRecentsDataBean recentsDataBean, int position, CustomerRecentPlacesAdapter customerRecentPlacesAdapter) {
		if(recentsDataBean != null) {
			StringBuilder sb = new StringBuilder(recentsDataBean.getPlaceName() + "\n" +
									recentsDataBean.getStreet1() + ", " + recentsDataBean.getCityName());
			if(!"".equals(recentsDataBean.getState())) {
				sb.append(", " + recentsDataBean.getState());
			}
			TextView textViewPlace = (TextView ) layoutView.findViewById(R.id.text_view_contact__place_detail);
			textViewPlace.setText(sb.toString());
			
			Button deleteButton = (Button ) layoutView.findViewById(R.id.button_contact_place_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
										
								@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CustomerProfileActivity.this);
					alert.setTitle("Delete Recent Place?");
					alert.setMessage("Do you really want to delete this Recent Place?");
					alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(dialog != null) {
								dialog.dismiss();
							}
							pDialog					=	UIHelper.showProgressDialog(pDialog, true, CustomerProfileActivity.this, "Please wait ...");

							// The endpoint path ends with this place's recent id, and the POST
							// body is an empty map.
							String url="https://dispatch.example/AT/rest/mobile/app/recent/remove/"+recentsDataBean.getRecentId();

							// The authorization header from AppManager.getAuthHeader is sent with
							// the request.
							String AUTH = AppManager.getAuthHeader("YOUR_AUTH_USERNAME","YOUR_AUTH_PASSWORD");
							HashMap<String, String> params = new HashMap<String, String>();
							WebService wsObj = new WebService(CustomerProfileActivity.this);
							wsObj.sendPost(url, params, AUTH, new WebService.WebServiceInterface() {
								@Override
								public void OnCompletion(VolleyError error, String response) {
									UIHelper.hideProgress(pDialog);
									try {
										// Only a JSON reply whose "result" is "success" returns
										// early. An empty reply, any other result or a JSON error
										// falls through to the alert below, and a non-success
										// result also shows a toast first.
										if (response != null && !response.isEmpty()) {

											JSONObject jsonObject = new JSONObject(response);
											if (jsonObject.get("result").equals("success")) {
												Toast.makeText(CustomerProfileActivity.this, "Recent place removed successfully", Toast.LENGTH_SHORT).show();
												displayMessage("Your Recent Place " + recentsDataBean.getPlaceName() + " has been deleted!");
												AppManager.customerRecentsList.remove(recentsDataBean);
												refresh();
												return;
											} else {
												Toast.makeText(CustomerProfileActivity.this, "Problem removing Recent place" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
											}

										}
									} catch (Exception ex) {
										Logger.e(TAG, ex);
									}
									UIHelper.showAlert(CustomerProfileActivity.this, "Error!", "Failed to delete your Recent Place!");
									// The log prefers the VolleyError when there is one, and
									// otherwise logs the raw response.
									Log.w(TAG,  "Failed to delete your Recent Place, reason [" + (error != null ? error : response) + "]" );
								}
							}, true);
						}
	
					});
					alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
					 
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
													  
						}
					}); 
					alert.show();
				}
			});
			
			Button editButton = (Button ) layoutView.findViewById(R.id.button_contact_place_edit);
			// The edit button is hidden, so its listener below cannot be reached while it stays
			// gone.
			editButton.setVisibility(View.GONE);
			editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppManager.editCustomerRecentPlace = recentsDataBean;
					UIHelper.startActivityBringToFront(CustomerProfileActivity.this, AddCommonPlaceActivity.class);
				}
			});
		}
		
		return layoutView;
	}
	
	/**
	 * Fills one card row and sets which of the default, mark-as-default and activation views are
	 * visible.
	 */
	public View getCreditCardView(final View layoutView, final CustomerCreditCard creditCardDataBean, int position, CustomerCreditCardsAdapter customerCreditCardsAdapter) {
		
		try {
			TextView markAsDefaultAddressTextView = (TextView ) layoutView.findViewById(R.id.text_view_mark_as_default);
			ImageView defaultCardImageView = (ImageView) layoutView.findViewById(R.id.image_view_default_card);
			TextView ccofStatus = (TextView) layoutView.findViewById(R.id.text_view_card_not_activated);
			TextView ccofActivateNow = (TextView) layoutView.findViewById(R.id.text_view_activate_now);
			
			if(creditCardDataBean != null) {
				String ccofExpiry = creditCardDataBean.getCardExpiry();
				// Values of four or more characters get a slash after the first two, so "1226"
				// becomes "12/26"; shorter values are shown unchanged.
				if(ccofExpiry.length() >= 4) {
					ccofExpiry = ccofExpiry.substring(0, 2) + "/" +  ccofExpiry.substring(2);
				}

				String detailStr =
								creditCardDataBean.getCardName() + "\n" +
								creditCardDataBean.getCardNumber() + "\n" +
								"Expiray Date: " + ccofExpiry;
				
				TextView textViewCreditCardDetail = (TextView ) layoutView.findViewById(R.id.text_view_credit_card_detail);
				textViewCreditCardDetail.setText(detailStr);
				
				Button deleteButton = (Button ) layoutView.findViewById(R.id.button_credit_card_delete);
				deleteButton.setOnClickListener(new View.OnClickListener() {
															@Override
					public void onClick(View v) {
						AlertDialog.Builder alert = new AlertDialog.Builder(CustomerProfileActivity.this);
						alert.setTitle("Delete CCOF?");
						alert.setMessage("Do you really want to delete this Credit Card On File?");
						alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if(dialog != null) {
									dialog.dismiss();
								}
								pDialog					=	UIHelper.showProgressDialog(pDialog, true, CustomerProfileActivity.this, "Please wait ...");
								// On success, the card flag and list are cleared and the cards are
								// reloaded, but refresh() right after restarts the activity
								// anyway.
								MessageManager.removeCreditCard(creditCardDataBean.getCardId(), AppManager.FLEET_ID, new Callback() {
									
									@Override
									public void onMessage(String message) {
										UIHelper.hideProgress(pDialog);
										if(message != null && !message.startsWith("ERROR") && !message.equals("CONNECTION ERROR")) {
											
											displayMessage("Your Credit Card Details has been deleted!");
											AppManager.customerInfo.setHaveCCOFRegistered(false);
											AppManager.customerCreditsList.clear();
											loadCustomerCreditCardDetails();
											refresh();
										}
										else{
											UIHelper.showAlert(CustomerProfileActivity.this, "Error!", "Failed to delete your Credit Card Details!");
											Log.w(TAG,  "Failed to delete your Credit Card Details, reason [" + message + "]" );
										}
									}
								});
							}
	
						});
						alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
						 
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
														  
							}
						}); 
						alert.show();
					}
				});
				
				Button editButton = (Button ) layoutView.findViewById(R.id.button_credit_card_edit);
				editButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The edit flag and card travel through AppManager to the billing address
						// screen.
						AppManager.isEditCreditCard = true;
						AppManager.creditCard 	= creditCardDataBean;
						UIHelper.startActivityBringToFront(CustomerProfileActivity.this, CreditCardBillingAddressActivity.class);
					}
				});
				
				// "0" means not default: the row offers "mark as default" and hides the default
				// icon. Any other value shows the icon.
				if("0".equals(creditCardDataBean.getDefaultCard())) {
					markAsDefaultAddressTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							pDialog					=	UIHelper.showProgressDialog(pDialog, true, CustomerProfileActivity.this, "Please wait ...");
							MessageManager.markAsDefaultCard(creditCardDataBean.getCardId(), AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new Callback() {
								
								@Override
								public void onMessage(String result) {
									UIHelper.hideProgress(pDialog);
									// The restart reloads the cards, so the new default shows up
									// with its icon.
									refresh();
								}
							});
						}
					});
					
					markAsDefaultAddressTextView.setVisibility(View.VISIBLE);
					defaultCardImageView.setVisibility(View.GONE);
				}
				else {
					defaultCardImageView.setVisibility(View.VISIBLE);
					markAsDefaultAddressTextView.setVisibility(View.GONE);
				}
				// This check runs after the default check and overrides it: a card whose
				// activation flag is "FALSE" in any case hides both default indicators and shows
				// the activate link.
				if(creditCardDataBean.getCardIsActivated().equalsIgnoreCase("FALSE")){

					ccofStatus.setVisibility(View.VISIBLE);
					ccofActivateNow.setVisibility(View.VISIBLE);
					ccofActivateNow.setText(Html.fromHtml("<u>" + getString(R.string.text_view_activate_now) + "</u>"));

					ccofActivateNow.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Resets the shared PIN and CVV flags before opening phone
							// verification for this card.
							AppManager.creditCard = creditCardDataBean;
							AppManager.ccofPinSMSSent=false;
							AppManager.resetCCOFPinAndCVV=true;
							UIHelper.startActivityBringToFront(CustomerProfileActivity.this,CCOFPhoneNumberVerification.class);

						}
					});
					markAsDefaultAddressTextView.setVisibility(View.GONE);
					defaultCardImageView.setVisibility(View.GONE);
				}
				else{
					ccofStatus.setVisibility(View.GONE);
					ccofActivateNow.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception  e) {
			e.printStackTrace();
		}
	
		return layoutView;
	}


	/**
	 * Restarts the activity through onRestart, so the new instance reloads every list in onResume.
	 */
	public void refresh() {
    	onRestart();
    }
    
    /**
     * This also runs whenever the system restarts the stopped activity, such as on return from an
     * add or edit screen, so coming back always produces a fresh instance.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
		startActivity(new Intent(CustomerProfileActivity.this, CustomerProfileActivity.class));
        finish();
    }

    /**
     * Back always goes to MainActivity and closes this screen, instead of popping the back stack.
     */
    @Override
	public void onBackPressed() {
		UIHelper.startActivityBringToFront(this, MainActivity.class);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Saved on AppManager so the tab is restored after the restart done by refresh().
		AppManager.currentCustomerProfileTab	= position;
		setPagerViewTabsTextColor(position);
	}
	
	/**
	 * Colours the selected header blue and the other three black; positions outside 0–3 change
	 * nothing.
	 */
	private void setPagerViewTabsTextColor(int position) {
		switch(position) {
    		case 0:	
    			buttonPhoneNumber.setTextColor(ContextCompat.getColor(this, R.color.blue));
    			buttonCommonPlaces.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonRecentPlaces.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonCreditCard.setTextColor(ContextCompat.getColor(this, R.color.black));
    			break;
    		case 1:
    			buttonPhoneNumber.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonCommonPlaces.setTextColor(ContextCompat.getColor(this, R.color.blue));
    			buttonRecentPlaces.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonCreditCard.setTextColor(ContextCompat.getColor(this, R.color.black));
    			break;
    		case 2:
    			buttonPhoneNumber.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonCommonPlaces.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonRecentPlaces.setTextColor(ContextCompat.getColor(this, R.color.blue));
    			buttonCreditCard.setTextColor(ContextCompat.getColor(this, R.color.black));
    			break;
    		case 3:
    			buttonPhoneNumber.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonCommonPlaces.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonRecentPlaces.setTextColor(ContextCompat.getColor(this, R.color.black));
    			buttonCreditCard.setTextColor(ContextCompat.getColor(this, R.color.blue));
    			break;    	
    	}
	}
	
	private void removeFromSharedPreferences(String number){
    	try{
			// Clears the stored callback number in "recentcustomercallback" when it equals the
			// deleted contact's data after trimming.
			SharedPreferences setting = getSharedPreferences("recentcustomercallback", Context.MODE_PRIVATE);
			String oldNumber = setting.getString("callback", null);
			if(oldNumber != null){
				if(number.trim().equals(oldNumber)){
					SharedPreferences.Editor editor = setting.edit();
					// For SharedPreferences, putting null is the same as removing the key, and
					// commit writes synchronously.
					editor.putString("callback", null);
        		    editor.commit();
        		}
			}

    	}catch(Exception e){
    		
    	}
    }
	
    /**
     * Posts to the UI thread because it is also called from network callbacks; the toast uses the
     * custom toast_layout view.
     */
    private void displayMessage(final String message) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LayoutInflater inflater = getLayoutInflater();
			        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
			        UIHelper.displayToast(message, CustomerProfileActivity.this, layout);
		
				}
			});
		} catch (Exception e) {

		}
	}

}
