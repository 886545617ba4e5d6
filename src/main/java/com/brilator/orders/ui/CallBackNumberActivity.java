/*
 * Fills the callback-number field from the customer's contacts and saved choice, validates it, and
 * sends the order on. onResume builds a de-duplicated suggestion list from contacts of types "1",
 * "3" and "5" and pre-fills the field. next() checks the entry with AppManager.validatePhoneNumber
 * and with libphonenumber. It stores an accepted number on AppManager.order and in
 * SharedPreferences under the customer id. It then opens HowToPayActivity for delivery orders or
 * OrderDetailActivity otherwise.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerContact;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the order's callback number. It suggests numbers from the customer's contacts and
 * remembers the last one each customer used.
 */
public class CallBackNumberActivity extends AppCompatActivity implements View.OnClickListener {
	InstantAutoComplete autoCompleteCallbackNumber = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_back_number);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		((Button)findViewById(R.id.button_back)).setOnClickListener(this);
		((Button)findViewById(R.id.button_next)).setOnClickListener(this);
		
		autoCompleteCallbackNumber = (InstantAutoComplete)findViewById(R.id.auto_complete_text_view_number);
 
		autoCompleteCallbackNumber.setThreshold(0);
		
		autoCompleteCallbackNumber.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done hides the keyboard and submits. Returning false lets the default action
				// handling continue.
				if (actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

					next();
				}
				return false;
			}
		});
		
		// Touch and focus both post showDropDown after 100 ms. Returning false lets the field
		// still handle the touch itself, such as placing the cursor.
		autoCompleteCallbackNumber.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if (autoCompleteCallbackNumber != null) {
		            
		        	Handler handler = new Handler(); 
		            handler.postDelayed(new Runnable() { 
		                 public void run() { 
		                	 autoCompleteCallbackNumber.showDropDown(); 
		                 } 
		            }, 100); 
		            
		        }
		        return false;
		    }
		});
		
		autoCompleteCallbackNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus && autoCompleteCallbackNumber != null) {
		        	Handler handler = new Handler(); 
		            handler.postDelayed(new Runnable() { 
		                 public void run() { 
		                	 autoCompleteCallbackNumber.showDropDown(); 
		                 } 
		            }, 100); 
		        }
		    }
		});
		
		autoCompleteCallbackNumber.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable e) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Any edit clears a previously shown error.
				setErrorMessage(autoCompleteCallbackNumber, null, false);
				
			}});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.item_nav_home){
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// A stale error from an earlier visit is cleared on every resume.
		setErrorMessage(autoCompleteCallbackNumber, null, false);
		
		List<String> contactNumbers = new ArrayList<String>();
		List<CustomerContact> ccs = AppManager.customerContacts;
		
		// Numbers are compared by their text to drop duplicates, and they keep the order of
		// AppManager.customerContacts.
		for (CustomerContact cc : ccs){
			String contactTypeId = cc.getContactTypeId();
			if ("1".equals(contactTypeId) || "3".equals(contactTypeId) || "5".equals(contactTypeId)){
				if (!contactNumbers.contains(cc.getData())){
					contactNumbers.add(cc.getData());
				}	
			}
		}
		// The adapter is rebuilt on each resume, so contact changes made elsewhere appear here.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, contactNumbers);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		autoCompleteCallbackNumber.setAdapter(adapter);
		
		// The customer's saved recent callback wins. Otherwise the order's number is used, then
		// the first type "3" contact, then an empty field.
		String recentCallback = retrieveCustomerRecentCallback();
		if (!"".equals(recentCallback)){
			autoCompleteCallbackNumber.setText(recentCallback);
		} else {
			String callBackNumber = "";
			if ("".equals(AppManager.order.getCallbackNumber())){
				callBackNumber = getCustomerDefaultCallback();
			} else {
				callBackNumber = AppManager.order.getCallbackNumber();
			}
			
			autoCompleteCallbackNumber.setText(callBackNumber);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_back) {
			moveBack();
		} else if (id == R.id.button_next) {
			next();
		}
	}
	
	private void moveBack(){
		super.onBackPressed();
	}
	
	private void next(){
		String callbackNumber = autoCompleteCallbackNumber.getText().toString();
		if ("".equals(callbackNumber)) {
			String eMsg = getString(R.string.err_empty_callback_number);
			setErrorMessage(autoCompleteCallbackNumber,eMsg, true);
			return;
		}
		
		boolean isValid = AppManager.validatePhoneNumber(callbackNumber);
		String eMsg = "";
		boolean errored = false;
		if (!isValid) {
			eMsg = getString(R.string.err_invalid_phone_number);
			errored = true;
		}
		
		boolean valid = false;
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// With a null region, libphonenumber parses only numbers written with a leading "+". A
			// national number such as "5551234567" throws, leaves valid false, and the outcome
			// then rests on the AppManager check alone.
			PhoneNumber numberProto = phoneUtil.parse(callbackNumber, null);
			valid = phoneUtil.isValidNumber(numberProto);
			
			if (!valid){
				eMsg = getString(R.string.err_invalid_phone_number);
				valid = false;
			}
		} catch (NumberParseException e) {
			e.printStackTrace();
			valid = false;
			String onlyDigits = callbackNumber.replaceAll("\\D", "");
			int digitsCount = onlyDigits.length();
			
			// After a parse failure, the library's own message replaces the resource text only for
			// entries starting with "+" or having more than 11 digits.
			if (digitsCount > 11 || callbackNumber.startsWith("+")){
				eMsg = e.getMessage();
			}
		}
		
		// the number is rejected only when both checks fail
		if (!valid && errored){
			setErrorMessage(autoCompleteCallbackNumber, eMsg, true);
			return;
		}
		
		// The order keeps the number as typed, while the saved preference is trimmed.
		AppManager.order.setCallbackNumber(callbackNumber);
		writeCustomerRecentCallback(callbackNumber);
		if (AppManager.order.isDeliveryOrder()){
			UIHelper.startActivityBringToFront(this, HowToPayActivity.class);
		} else {
			UIHelper.startActivityBringToFront(this, OrderDetailActivity.class);
		}
	}
	
	/**
	 * Returns the data of the first type "3" contact, ignoring surrounding whitespace in the type,
	 * or "" when there is none.
	 */
	private String getCustomerDefaultCallback(){
		
		List<CustomerContact> contacts = AppManager.customerContacts;
		for (int x = 0; x < contacts.size(); x++) {
			CustomerContact contact = contacts.get(x);
			if ("3".equalsIgnoreCase(contact.getContactTypeId().trim())) {
				return contact.getData();
			}
		}
		
		return "";
	}
	
	private String retrieveCustomerRecentCallback(){
		SharedPreferences preferences = getSharedPreferences("recentcustomercallback", MODE_PRIVATE);
		// The key includes the customer id, so each customer keeps a separate recent number. The
		// "" default makes onResume use the fallbacks.
		return preferences.getString("callback" + AppManager.customerInfo.getCustomerId(), "");
	}
	
	private void writeCustomerRecentCallback(String callback){
		SharedPreferences preferences = getSharedPreferences("recentcustomercallback", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("callback" + AppManager.customerInfo.getCustomerId(), callback.trim());
		// commit writes synchronously, so the number is saved before the next screen opens.
		editor.commit();
	}
	
	/**
	 * Runs on the UI thread. A null message with requestFocus false clears the error.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus) {
        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    UIHelper.setErrorMessage(editText, eMsg, requestFocus);
                }
            });
         } catch (Exception e) {
         }
    }
}
