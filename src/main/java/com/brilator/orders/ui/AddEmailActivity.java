/*
 * Collects the order's confirmation email addresses, callback number and card on file, then moves
 * to the order summary. Each onResume refills the screen from shared state. The email comes from a
 * private preferences file, then the static Order.ccofEmail, then customer contacts. The callback
 * comes from per-customer preferences or from the order. The card spinner comes from
 * AppManager.creditCardList. The Next button runs nextView(), which validates and saves the
 * emails, normalizes and checks the callback, and records the chosen card id on AppManager.order.
 */
package com.brilator.orders.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerContact;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

  /**
   * Registered as the email field's editor-action listener; onEditorAction returns false, so the
   * keyboard action falls through to default handling.
   */
  public class AddEmailActivity extends AppCompatActivity implements TextView.OnEditorActionListener { 

  	EditText editTextemail;
  	TextView textViewEmail = null;
  	/**
  	 * Set on every onResume to the stored email or the first matching contact; nextView reads the
  	 * field text, not this value.
  	 */
  	String email = null;
  	InstantAutoComplete autoCompleteCallbackNumber = null;
  	Spinner spinnerCreditCard = null;
  	/**
  	 * creditCards holds the spinner labels and creditCardIds the card id at the same index;
  	 * fillCreditCardList rebuilds both on every resume, and nextView relies on that pairing.
  	 */
  	List<String> creditCards = null;
  	List<String> creditCardIds = null;
  	
  	
  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_add_email);
  		getSupportActionBar().setDisplayShowTitleEnabled(true);
  		
  		this.textViewEmail = (TextView) findViewById(R.id.text_view_email_msg);

  		this.editTextemail = (EditText) findViewById(R.id.edit_text_email);
  		this.editTextemail.setOnEditorActionListener(this);
  		
  		Button nextBtn = (Button) findViewById(R.id.button_next);
  		nextBtn.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				nextView();				
  			}
  		});
  		
  		this.spinnerCreditCard = (Spinner) findViewById(R.id.spinner_credit_card);
  		
  		this.autoCompleteCallbackNumber = (InstantAutoComplete) findViewById(R.id.auto_complete_text_view_number);
  		
  		autoCompleteCallbackNumber.setThreshold(0);
  		
  		this.autoCompleteCallbackNumber.setOnTouchListener(new View.OnTouchListener() { 
  			@Override
  			public boolean onTouch(View v, final MotionEvent event) {
                // Show the list whenever the user clicks on the input field
                // Takes care of Spinner use case
                if(autoCompleteCallbackNumber != null){
                    // The dropdown opens 100 ms later from the main thread's queue, after this
                    // touch is handled; returning false below lets the view's own touch handling
                    // still run.
                    new Handler().postDelayed(new Runnable() {
                         @Override
                        public void run() {
                             autoCompleteCallbackNumber.showDropDown();
                        }
                     }, 100);
                }
                return false;

			}
  		});
  		
  		this.autoCompleteCallbackNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        // Show the list whenever the user clicks on the input field
		        // Takes care of EditText use case
		        if(hasFocus && autoCompleteCallbackNumber != null){
		             new Handler().postDelayed(new Runnable() {
		                 @Override
		                 public void run() {
		                     autoCompleteCallbackNumber.showDropDown();
		                 }
		              }, 100);	
		        }
			}
		}) ;
  		
  		this.autoCompleteCallbackNumber.addTextChangedListener(new TextWatcher() {
  			@Override
  			public void onTextChanged(CharSequence s, int start, int before, int count) {
  			}

  			@Override
  			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  			}

  			@Override
  			public void afterTextChanged(Editable s) {

  			}
  		});
  		
  		
  	}

  	@Override
  	public void onResume() {
  		super.onResume();
  		// Email prefill order is the value saved in preferences (trimmed), then Order.ccofEmail
  		// (shown as is), then the first contact whose type id is "8".
  		String emaillocal  = retrieveCCOFEmail();
  		this.email = emaillocal;
  		if(null != emaillocal && !"".equals(emaillocal)){
  			this.editTextemail.setText(emaillocal.trim());
  		} else if(null != Order.ccofEmail && !"".equals(Order.ccofEmail)) {
  			this.editTextemail.setText(Order.ccofEmail);
  		} else {
  			List<CustomerContact> customerContacts = AppManager.customerContacts;
  			List<String> emails = new ArrayList<String>();
  			for (CustomerContact customerContact : customerContacts) {
  				if("8".equals(customerContact.getContactTypeId())) {
  					emails.add(customerContact.getData());
  				}
  			}
  			// Only the first collected address is used; with no match the field keeps its text and
  			// this.email keeps the value read from preferences.
  			if(emails.size()>0) {
  				this.email = emails.get(0);
  				this.editTextemail.setText(this.email.trim());
  			}
  		}
  		
  		if(AppManager.PAYMENT_OPTION_MOBILE_PAY.equals(AppManager.order.getPaymentOption())){
  			this.textViewEmail.setText(getString(R.string.order_confirmation_email_msg)); 
  		} else {
  			this.textViewEmail.setText(getString(R.string.text_view_multiple_email_ccof));
 		}
  		
  		
  		//Fill the callback
  		List<String> mobileNumbersString = new ArrayList<String>();
  		// Suggestions are the data of contacts with type ids "1", "3" or "5", deduplicated with
  		// contains() in first-seen order; the same number under types "1" and "5" is listed once.
  		for (CustomerContact customerContact : AppManager.customerContacts) {
			String contactId = customerContact.getContactTypeId();
			if("1".equals(contactId) || "3".equals(contactId) || "5".equals(contactId))	{					
				if(!mobileNumbersString.contains(customerContact.getData())) {
					mobileNumbersString.add(customerContact.getData());
				}
			}
		}

  		ArrayAdapter<String> adapterMobileNumber = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, mobileNumbersString);	
  		adapterMobileNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		autoCompleteCallbackNumber.setAdapter(adapterMobileNumber);
	
		// Callback prefill order is the number saved for this customer, then the customer default
		// when the order's callback is empty, otherwise the order's own callback.
		if(!"".equals(retrieveCustomerRecentCallback())) {
			autoCompleteCallbackNumber.setText(retrieveCustomerRecentCallback());
		} else if("".equals(AppManager.order.getCallbackNumber())) {
			autoCompleteCallbackNumber.setText(AppManager.getCustomerDefaultCallback());
		} else {
			autoCompleteCallbackNumber.setText(AppManager.order.getCallbackNumber());	
		}
		
		fillCreditCardList();		
  	}

  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		// Inflate the menu; this adds items to the action bar if it is present.
  		getMenuInflater().inflate(R.menu.home_option_menu, menu);
  		return true;
  	}
  	
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		// Handle item selection
  		switch (item.getItemId()) {
  		case R.id.item_nav_home:
  			UIHelper.startActivityBringToFront(this, MainActivity.class);
  			return true;
  		default:
  			return super.onOptionsItemSelected(item);
  		}
  	}
  	
  	public void backView(View view) {
  		super.onBackPressed();		
  	}
  	
  	
  	/**
  	 * Runs the same steps as nextView(); the View parameter gives it the signature that an Android
  	 * layout onClick attribute binds to.
  	 */
  	public void nextView(View view) {
  		if(checkEmailValidation()) {
  			Order.ccofEmail = this.editTextemail.getText().toString().trim();
  			writeCCOFEmail();
  	  		
  				String callback = autoCompleteCallbackNumber.getText().toString();
  	  			if(!"".equals(callback)) {
  	  				String callbackNumber = AppManager.normalizePhoneNumber(callback);
  	  				if(AppManager.validatePhoneNumber(callbackNumber)){
  	  					AppManager.order.setCallbackNumber(callbackNumber);
  	  				} else {
  	  				String errMsg = getString(R.string.err_invalid_phone_number);
  	  					setErrorMessage(autoCompleteCallbackNumber, errMsg, true);
  	  					return;
  	  				}
  	  			}
  			int position = spinnerCreditCard.getSelectedItemPosition();
  			if(position == AdapterView.INVALID_POSITION) {
  				displayMessage("Please add credit card as there is no card on file with this account.");
  				return;
  			}
  				
			  	String selectedCreditCardId = this.creditCardIds.get(position);
			  	AppManager.order.setCreditCardId(selectedCreditCardId);
  			
  			UIHelper.startActivityBringToFront(this, OrderSummaryActivity.class);
  		}else{
  			String errMsg = "Please enter valid email add"; 
  	  		displayMessage(errMsg);
  		}  		
  	}
  	
  	/**
  	 * Posts the error to the UI thread through UIHelper; any exception while posting is ignored,
  	 * so the caller gets no failure signal.
  	 */
  	private void setErrorMessage(final EditText editText, final String eMsg, final boolean isFocusable) {
  	    try {    	  		
  	  		runOnUiThread(new Runnable(){
  	  			@Override
  	  			public void run(){
  	  				UIHelper.setErrorMessage(editText, eMsg, isFocusable);
  	  			}
  	  		});
  	  	} catch (Exception e){
  		}
	}
  	
  	/**
  	 * Steps stop at the first failure: email check, saving the email, callback check, card check,
  	 * then OrderSummaryActivity. The email is already saved when a later step fails.
  	 * Order.ccofEmail is set before writeCCOFEmail because that method stores the static value.
  	 */
  	public void nextView() {
  		if(checkEmailValidation()) {
  			Order.ccofEmail = this.editTextemail.getText().toString().trim();
  			writeCCOFEmail();
  	  		
  				String callback = autoCompleteCallbackNumber.getText().toString();
  	  			// An empty callback skips the check and leaves the order's callback unchanged;
  	  			// otherwise the normalized form is both validated and stored.
  	  			if(!"".equals(callback)) {
  	  				String callbackNumber = AppManager.normalizePhoneNumber(callback);
  	  				if(AppManager.validatePhoneNumber(callbackNumber)){
  	  					AppManager.order.setCallbackNumber(callbackNumber);
  	  				} else {
  	  				String errMsg = getString(R.string.err_invalid_phone_number);
  	  					setErrorMessage(autoCompleteCallbackNumber, errMsg, true);
  	  					return;
  	  				}
  	  			}
  			// The spinner reports INVALID_POSITION when nothing is selected, for example with no
  			// cards; any other position indexes creditCardIds.
  			int position = spinnerCreditCard.getSelectedItemPosition();
  			if(position == AdapterView.INVALID_POSITION) {
  				displayMessage("Please add credit card as there is no card on file with this account.");
  				return;
  			}
  				
			  	String selectedCreditCardId = this.creditCardIds.get(position);
			  	AppManager.order.setCreditCardId(selectedCreditCardId);
  			
  			UIHelper.startActivityBringToFront(this, OrderSummaryActivity.class);
  		}else{
  			String errMsg = "Please enter valid email add";
  	  		displayMessage(errMsg);
  		}  		
  	}

  	boolean checkEmailValidation() {
  		String email_addresses_str =  this.editTextemail.getText().toString().trim(); //"foo@foo.com,bar@bar.com,...";
  		if (null == email_addresses_str || email_addresses_str.equals("")) {
  			return true;
  		}
  		String[] email_addresses = email_addresses_str.split("\\,");
  		int noOfItems = email_addresses.length;
  		if(noOfItems == 0) {
  			return false;
  		}
  		for ( int i=0;i<noOfItems;i++){		
  			if(isEmailValid(email_addresses[i].trim())) {
  				if(isEmailValid(email_addresses[i].trim())&&i==noOfItems-1) {
  					return true;
  				}
  			} else {
  				return false;
  			}			
  		}
  		return false;
  	}
   	
   	/**
   	 * Compiles the platform email pattern case-insensitively on each call; matches() needs the
   	 * whole string to match, so callers trim first.
   	 */
   	public static boolean isEmailValid(String email)
   	{
   		      Pattern pattern = Pattern.compile( Patterns.EMAIL_ADDRESS.pattern(), Pattern.CASE_INSENSITIVE);
   		      CharSequence inputStr = email;

   		      Matcher matcher = pattern.matcher(inputStr);
   		      return matcher.matches();
   	 }
   	/**
   	 * Returns null when no email has been saved in the ccofemail preferences file, which onResume
   	 * treats like an empty value.
   	 */
   	private String retrieveCCOFEmail() {
   		SharedPreferences userDetails = getSharedPreferences("ccofemail", MODE_PRIVATE);
   		String email = userDetails.getString("email", null);
   		if(userDetails.getString("email", null) != null) {
   			email = userDetails.getString("email", null);
   		} 
   		return email;
   	}
   	
   	/**
   	 * commit() writes synchronously on the calling thread, and its boolean result is not checked.
   	 */
   	private void writeCCOFEmail() {
   		SharedPreferences userDetails = getSharedPreferences("ccofemail", MODE_PRIVATE);
   		SharedPreferences.Editor prefEditor = userDetails.edit();
   		prefEditor.putString("email", Order.ccofEmail);
   		prefEditor.commit();
   	}

	@Override
	public boolean onEditorAction(TextView EditTxt, int actionId, KeyEvent event) {
	    return false;
	}
	
	/**
	 * Inflates the custom toast layout and shows it through UIHelper on the UI thread; exceptions
	 * while posting are swallowed.
	 */
	private void displayMessage(final String message) {
  	    try {	
  	  		runOnUiThread(new Runnable(){
  	  			@Override
  	  			public void run(){
  	  				View layout = getLayoutInflater().inflate(R.layout.toast_layout,
  	  	  					  (ViewGroup) findViewById(R.id.toast_layout_root));
  	  				UIHelper.displayToast(message, AddEmailActivity.this, layout);
  	  			}
  	  		});
  	  	} catch (Exception e){
  		}
	}
	
	/**
	 * The key carries the customer id, so each customer has a separate saved callback; a missing
	 * key yields "", which onResume treats as none saved.
	 */
	private String retrieveCustomerRecentCallback() {
   		SharedPreferences userDetails = getSharedPreferences("recentcustomercallback", MODE_PRIVATE);
   		return userDetails.getString("callback" + AppManager.customerInfo.getCustomerId(), "");
   	}
	
	/**
	 * Each label is the card name, " - " and the last six characters of the number, so a number
	 * ending 123456 gives "Name - 123456". The trimmed id goes in at the same index as its label.
	 */
	private void fillCreditCardList() {
  	 	List<CustomerCreditCard> creditCardList = AppManager.creditCardList;		
		creditCards = new ArrayList<String>();
		creditCardIds = new ArrayList<String>();		
		for (CustomerCreditCard creditCard : creditCardList) {
			String creditCardString  = creditCard.getCardName() + " - "  + creditCard.getCardNumber().substring(creditCard.getCardNumber().length() - 6);
			creditCards.add(creditCardString);
			creditCardIds.add(creditCard.getCardId().trim());
		}
		ArrayAdapter<String> adapterCreditCard = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, creditCards);	
		adapterCreditCard.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCreditCard.setAdapter(adapterCreditCard);

	}
	
	

 }
