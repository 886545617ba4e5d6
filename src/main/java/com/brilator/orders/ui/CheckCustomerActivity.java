/*
 * Looks up a customer by phone number and opens the registration screen in the right mode. onClick
 * trims and validates the number, URL-encodes it into a "&contact=" parameter, shows a progress
 * dialog and calls MessageManager.lookupContact. A reply of "NONE" means a new customer. A
 * pipe-separated record fills AppManager.customerInfo and then calls checkCustomerExist, whose
 * reply decides AppManager.isRegistration. Error replies show an alert. pDialog is shared by both
 * callbacks, and whichever step ends the lookup hides it.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;

import java.net.URLEncoder;

public class CheckCustomerActivity extends AppCompatActivity implements View.OnClickListener
{
	private String TAG = "CheckCustomerActivity : ";
	EditText phoneEditText = null;
	Button btnCheck = null;
	/**
	 * This is kept as a field because the dialog is opened in onClick but hidden later inside
	 * whichever server callback finishes the flow.
	 */
	ProgressDialog pDialog = null;
	/** Called when the activity is first created. */
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        try{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_check_customer);
	        phoneEditText = (EditText) findViewById(R.id.edit_text_phone);
	        btnCheck = (Button) findViewById(R.id.button_check);
	        btnCheck.setOnClickListener(this);
        }catch (Exception e) {
        	Log.e(TAG+"onCreate", e.toString());
        }
    }
	@Override
	protected void onResume() {
		try{
			
			super.onResume();
		}catch (Exception e) {
        	Log.e(TAG+"onResume", e.toString());
        }
	}
	@Override
	public void onClick(View v) {
		try{
			final String phone = phoneEditText.getText().toString().trim();
			// The number is trimmed first, so input made only of spaces counts as empty rather
			// than reaching the validator.
			if("".equals(phone)) {
				setErrorMessage(phoneEditText, "Phone number can't be empty", true);
			} else if(!AppManager.validatePhoneNumber(phone)) {
				setErrorMessage(phoneEditText, "Please enter the valid phone number", true);
			} else {
				String phoneParam = "&contact=";
				// Encoding keeps characters that are special in a query string intact. For
				// example, "+1 555" becomes "%2B1+555", giving "&contact=%2B1+555".
				phoneParam += URLEncoder.encode(phone, "UTF-8");
				if (phoneParam.equals(""))
					return;
				
				pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Please wait ...");
				MessageManager.lookupContact(phoneParam, AppManager.FLEET_ID, new com.brilator.callback.Callback() {
		            @Override
		            public void onMessage(final String data) {						
		                // Replies beginning "ERROR-" and empty replies both go to the alert
		                // branch, which shows the raw reply text.
		                if (!data.startsWith("ERROR-") && !"".equals(data)) {
		                	// 0|CID, 1|First Name, 2|Last Name, 3|Street Number&Name, 4|Address line 2, 5|City, 6|State, 
		                	if(data.equals("NONE")) {
		                		// new customer: go to registration
		                		UIHelper.hideProgress(pDialog);
		                		// The typed phone is stored so the registration screen starts with
		                		// it. The field is then cleared for the next lookup.
		                		AppManager.customerInfo.setPhone(phone);
		                		UIHelper.startActivityBringToFront(CheckCustomerActivity.this, RegistrationActivity.class);
		                		AppManager.isRegistration = true;
		                		phoneEditText.setText("");
		                		
		                	} else {
		                		// The limit of 28 keeps at most 28 fields, with any further pipes
		                		// left inside the last one; trailing empty fields are kept. For
		                		// example, "12|Ann|Lee|1 Main St||Springfield|IL" splits into 7
		                		// fields, with index 4 empty.
		                		String[] strData = data.split("\\|", 28);
		                		// A record with fewer than 7 fields cannot fill the address, so
		                		// the raw reply is shown as an error instead.
		                		if (strData.length >= 7) {
		                			// customer Id
		                			AppManager.customerInfo.setCustomerId(strData[0].trim());
		                			AppManager.customerInfo.setFirstName(strData[1].trim());
	                				AppManager.customerInfo.setLastName(strData[2].trim());
	                				AppManager.customerInfo.setStreet1(strData[3].trim());
	                				AppManager.customerInfo.setStreet2(strData[4].trim());
	                				AppManager.customerInfo.setCity(strData[5].trim());
	                				AppManager.customerInfo.setState(strData[6].trim());
	                				
	                				AppManager.customerInfo.setPhone(phone);
	                				// The progress dialog stays up here; checkCustomerExist hides
	                				// it once the second reply arrives.
	                				checkCustomerExist(strData[0].trim());
		                		} else {
		                			UIHelper.hideProgress(pDialog);
		                			UIHelper.showAlert(CheckCustomerActivity.this, "Error", data);
		                		}
		                	}
		                } else {
		                	UIHelper.hideProgress(pDialog);
		                	UIHelper.showAlert(CheckCustomerActivity.this, "Error", data);
		                }
		            }
			});
				
			}
		}catch (Exception e) {
        	Log.e(TAG+"onClick", e.toString());
        }
	}
	
	/**
	 * The marker is posted through runOnUiThread, so this can be called from a server callback
	 * thread. Any exception here is dropped silently.
	 */
	private void setErrorMessage(final EditText editText, final String eMsg, final boolean isSetErrorIcon) {
		try{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.setErrorMessage(editText, eMsg, isSetErrorIcon);
				}
			});
		}catch (Exception e) {
		}
	}
	
	private void checkCustomerExist(final String customerId){
		try{
			MessageManager.doesCustomerExist("&cid=" + customerId, new com.brilator.callback.Callback() {
				
				@Override
				public void onMessage(String data) {
					try {
						// Both "ERROR"-prefixed replies and "CONNECTION ERROR" produce an alert.
						// An empty reply matches neither branch, so the progress dialog stays up
						// and the phone field keeps its text.
						if (!data.startsWith("ERROR") && !data.equals("CONNECTION ERROR")) {
							if (!"".equals(data)) {
								// Only an exact "TRUE" marks an existing customer (isRegistration
								// false). Any other non-empty reply opens registration as new.
								if (data.equals("TRUE")) {
									UIHelper.startActivityBringToFront(CheckCustomerActivity.this, RegistrationActivity.class);
									AppManager.isRegistration = false;
								} else {
									UIHelper.startActivityBringToFront(CheckCustomerActivity.this, RegistrationActivity.class);
									AppManager.isRegistration = true;
								}
								UIHelper.hideProgress(pDialog);
								phoneEditText.setText("");
							}
						} else {
							UIHelper.showAlert(CheckCustomerActivity.this, "Error", data);
							UIHelper.hideProgress(pDialog);
						}
						
					} catch (Exception e) {
						Log.e(TAG+"onMessage", e.toString());
					}
				}
			});
		}catch (Exception e) {
        	Log.e(TAG+"checkCustomerExist", e.toString());
        }
	}
	
	/**
	 * Fetches the full record for the customer id already held in AppManager.customerInfo. Fields
	 * 0–6 are read as in onClick. Field 23 is the disclaimer status. A field 27 starting with "1"
	 * sets the card-on-file flag. A short or error reply clears the customer id and hides the
	 * progress dialog.
	 */
	private void loadCustomerDetail(){
		MessageManager.retrieveCustomer(AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new com.brilator.callback.Callback() {
            @Override
            public void onMessage(final String data) {						
	                if (!data.startsWith("ERROR-") && !"".equals(data)) {
	                	// 0|CID, 1|First Name, 2|Last Name, 3|Street Number&Name, 4|Address line 2, 5|City, 6|State, 
	                	String[] strData = data.split("\\|", 28);
	                	if (strData.length >= 7) {
	                		// customer Id
	                		AppManager.customerInfo.setCustomerId(strData[0].trim());
	                		AppManager.customerInfo.setFirstName(strData[1].trim());
	                		AppManager.customerInfo.setLastName(strData[2].trim());
	                		AppManager.customerInfo.setStreet1(strData[3].trim());
	                		AppManager.customerInfo.setStreet2(strData[4].trim());
	                		AppManager.customerInfo.setCity(strData[5].trim());
	                		AppManager.customerInfo.setState(strData[6].trim());
	                		
	                		if(strData.length > 23)
	                			AppManager.customerInfo.setDisclaimerStatus(strData[23].trim());
	                		// A length above 27 means all 28 fields arrived. For example, a
	                		// 28-field reply whose last field is "1..." sets the flag, while
	                		// "0..." leaves it unchanged.
	                		if(strData.length > 27 && strData[27].substring(0,1).equals("1"))
	                			AppManager.customerInfo.setHaveCCOFRegistered(true);
	                	} else {
	                		AppManager.customerInfo.setCustomerId("");
	                		UIHelper.hideProgress(pDialog);
	                	}
	                } else {
	                	AppManager.customerInfo.setCustomerId("");
                		UIHelper.hideProgress(pDialog);
                	}
	            
            }
		});
	}

}
