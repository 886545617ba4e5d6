/*
 * Verifies a saved credit card by SMS pin, then refreshes the customer's card list and moves on.
 * The user enters a six-digit pin and the CVV, which are URL-encoded and sent through
 * MessageManager. When the card is reported activated, the customer's cards are reloaded into
 * AppManager's shared list and default card, and the screen goes to payment or to the profile. A
 * resend path posts the card id and an optional new cell number and starts
 * ResendVerificationPinService. A broadcast receiver updates a countdown label and re-enables the
 * resend controls. onResume reads two AppManager flags once and clears them, so returning to the
 * screen does not repeat their effects.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CCOFPhoneNumberVerification extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener{
	TextView textViewConfirmation = null;
	EditText editTextConfirmationCode = null;
	EditText editTextCardCvv = null;
	EditText editTextNewCellNum = null;
	
	/**
	 * Holds the pin most recently read by activateCreditCard; it is overwritten on each attempt.
	 */
	String pinCode = "";
	Button buttonVerifyPin = null;
	ProgressDialog pDialog = null; 
	TextView textViewResendSMS = null;
	ImageView imageViewResendSMS = null;
	TextView textViewCountDowm = null;
	
	/**
	 * Refers to the most recently started resend service; each resend replaces it.
	 */
	Intent resendPinServiceIntent = null;
	/**
	 * Keeps registration and release paired, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	boolean receiverRegistered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ccofphone_number_verification);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		buttonVerifyPin = (Button) findViewById(R.id.button_verify_ccof_pin);
		textViewConfirmation = (TextView) findViewById(R.id.text_view_ccof_confirmation);
		editTextConfirmationCode = (EditText) findViewById(R.id.edit_text_confirmation_code);
		editTextCardCvv = (EditText) findViewById(R.id.edit_text_cvv);
		textViewCountDowm = (TextView) findViewById(R.id.text_view_count_down_time);
		editTextNewCellNum = (EditText) findViewById(R.id.edit_text_new_cell_num);
		buttonVerifyPin.setOnClickListener(this);
		editTextConfirmationCode.setOnEditorActionListener(this);
		
		textViewResendSMS = (TextView) findViewById(R.id.text_view_resend_sms);
		textViewResendSMS.setOnClickListener(this);
		
		imageViewResendSMS = (ImageView) findViewById(R.id.image_view_resend_sms);
		imageViewResendSMS.setOnClickListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("enable_resend_verification_pin");
		filter.addAction("count_down_timer");
	    // Countdown ticks and the re-enable signal arrive as broadcasts with these two actions, so
	    // the receiver must be registered before the resend service starts below. It is registered
	    // once, kept while the screen is away so that the re-enable signal is not missed, and
	    // released in onDestroy.
	    if (!receiverRegistered) {
	    	registerReceiver(receiver, filter);
	    	receiverRegistered = true;
	    }
	    
		String mobile = AppManager.creditCard.getPhoneNumber();
		// Shows the card's phone number in bold blue inside the prompt, using HTML markup.
		textViewConfirmation.setText(Html.fromHtml("Please enter 6 digit verification pin sent through SMS to <b><font color=\"blue\">" + mobile + " or enter a new cell number and press RESEND SMS</font></b>"));
		
		// The flag is cleared before the service starts, so a later resume does not start a second
		// countdown for the same SMS.
		if (AppManager.ccofPinSMSSent){
			 AppManager.ccofPinSMSSent = false;
			 
			 resendPinServiceIntent = new Intent(this, ResendVerificationPinService.class);
			 startService(resendPinServiceIntent);
			 
			 toggleResendVerificationPinView(false);
		}
		
		// The pin and CVV fields are cleared at most once for each time the flag is set elsewhere.
		if (AppManager.resetCCOFPinAndCVV){
			AppManager.resetCCOFPinAndCVV = false;
			
			editTextConfirmationCode.setText("");
			editTextCardCvv.setText("");
		}
	}
	
	@Override
	protected void onDestroy() {
		if (receiverRegistered)
			unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ccofphone_number_verification, menu);
		try {
			// If the inflated menu lacks the verify item, it is added so that the custom button
			// below always has an item to sit in; any exception here is swallowed and the menu is
			// still shown.
			MenuItem actionItem = menu.findItem(R.id.item_verify_pin); 
			if (actionItem == null){
				actionItem = menu.add(Menu.NONE, R.id.item_verify_pin, Menu.NONE, R.string.button_verify_pin);
			}
			
			// A styled Button replaces the item's view, and its click runs the same
			// activateCreditCard as the on-screen verify button.
			Button actionView = new Button(getApplicationContext());
			actionView.setText(R.string.button_verify_pin);
			actionView.setTextColor(ContextCompat.getColor(this,R.color.white));
			actionView.setTextSize(17);
			actionView.setBackground(ContextCompat.getDrawable(this,R.drawable.selector_black));
			actionView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activateCreditCard();
				}
			});
			actionItem.setActionView(actionView);
			
		} catch (Exception e) {
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Back always opens CustomerProfileActivity instead of returning to the previous screen.
	 */
	@Override
	public void onBackPressed(){
		UIHelper.startActivity(this, CustomerProfileActivity.class);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Returning false lets the default editor action handling run.
		return false;
	}

	/**
	 * Checks run in order: empty pin, pin length other than 6, then empty CVV. Only the length is
	 * checked, so "12345" is rejected while "123456" and "abcdef" both pass to the server.
	 */
	private void activateCreditCard(){
		
		pinCode = editTextConfirmationCode.getText().toString();
		if ("".equals(pinCode)){
			displayMessage("Please enter verification pin.");
			return;
		} else if (pinCode.length() != 6){
			displayMessage("Please enter 6 digit verification pin.");
			return;
		}
		
		String cvv = editTextCardCvv.getText().toString();
		if ("".equals(cvv)){
			displayMessage(getString(R.string.err_empty_cvv));
			return;
		}
		pDialog = ProgressDialog.show(this, null, "Processing Request ...");
		Callback callback = new Callback(){
			public void onMessage(String message){
				UIHelper.hideProgress(pDialog);
				// The null test must come first because the later branches call methods on
				// message. "CONNECTION ERROR" does not start with "ERROR", so it needs its own
				// check. An empty reply falls into the empty branch and only hides the progress
				// dialog.
				if (message == null || message.startsWith("ERROR") || message.equals("CONNECTION ERROR")){
					UIHelper.showAlert(CCOFPhoneNumberVerification.this, "Error", "Credit Card activation failed,\n " + message);
				} else if ("ACTIVATED".equals(message) || "1".equals(message.trim())){
					displayMessage("Credit Card Activated.");
					AppManager.customerInfo.setHaveCCOFRegistered(true);
					loadCustomerCreditCardDetails();
				} else if ("NOTACTIVATED".equals(message)){
					displayMessage("Credit Card Activation failed.");
				} else if ("".equals(message)){
				} else {
					UIHelper.showAlert(CCOFPhoneNumberVerification.this, "Error",message);
				}
			}
		};
		
		// Every parameter starts with "&". UTF-8 is a charset every Java platform must support, so
		// the catch is not expected to run.
		StringBuilder params = new StringBuilder();
		try {
			params.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId(), "UTF-8"));
			params.append("&ccid=" + URLEncoder.encode(AppManager.creditCard.getCardId(), "UTF-8"));
			params.append("&ccPin=" + URLEncoder.encode(pinCode, "UTF-8"));
			params.append("&cvv=" + URLEncoder.encode(cvv, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		MessageManager.verifyPhoneNumberforCCOF(params.toString(),AppManager.FLEET_ID, callback);
	}
	
	/**
	 * The shared list and default card are reset before the request, so an error reply leaves them
	 * empty and the screen does not navigate.
	 */
	private void loadCustomerCreditCardDetails(){
		String customerId = AppManager.customerInfo.getCustomerId();
		AppManager.customerCreditsList.clear();
		AppManager.defaultCreditCard = new CustomerCreditCard();
		
		MessageManager.getCustomerCreditCardDetails(customerId, AppManager.FLEET_ID, new Callback(){
			public void onMessage(String message){
				if (message == null || message.startsWith("ERROR-") || "".equals(message.trim())){
					
				} else {
					// cards are separated by "&&", fields within a card by "|"
					String[] lines = message.split("&&");
					for (String line : lines){
						String[] items = line.trim().split("\\|");
						// A card line needs at least 16 fields, indexes 0 to 15, to be read;
						// shorter lines are skipped. Index 16 is never read.
						if (items.length > 0 && items.length > 15)
						{
							CustomerCreditCard cc = new CustomerCreditCard();
							
							cc.setCardId(items[14].trim());
							cc.setCardBillingId(items[15].trim());
							cc.setCardType(items[0].trim());
							cc.setCardName(items[1].trim());
							cc.setCardNumber(items[2].trim());
							cc.setCardExpiry(items[3].trim());
							cc.setCardCVV(items[4].trim());
							cc.setCardFirstName(items[5].trim());
							cc.setCardLastName(items[6].trim());
							cc.setCardEmail(items[7].trim());
							
							// Field 13 chooses the address handling. "F" copies fields 8 to 12,
							// "T" blanks them, and any other value leaves the outside-US flag and
							// the address unset.
							String outSideUS = items[13].trim();
							if (outSideUS.equals("F")){
								cc.setIsOutSideUS(false);
								cc.setCardState(items[8].trim());
								cc.setCardCity(items[9].trim());
								cc.setCardAddress(items[10].trim());
								cc.setCardAddress2(items[11].trim());
								cc.setCardZip(items[12].trim());
							} else if (outSideUS.equals("T")){
								cc.setIsOutSideUS(true);
								cc.setCardState("");
								cc.setCardCity("");
								cc.setCardAddress("");
								cc.setCardAddress2("");
								cc.setCardZip("");
							}
							
							// Fields 17 to 20 are optional and are read only when the line is long
							// enough. An expiry-days value that is not a number is ignored.
							if (items.length > 17){
								cc.setDefaultCard(items[17]);
							}
							
							if (items.length > 18){
								try {
									cc.setCardExpiryDays(Integer.parseInt(items[18]));
								} catch (Exception e) {
								}
							}
							
							if (items.length > 19){
								cc.setCardIsActivated(items[19]);
							}
							
							if (items.length > 20){
								cc.setPhoneNumber(items[20]);
							}
							
							// A card flagged "1" becomes the default; if several are flagged, the
							// last one wins. All other cards go into the list.
							if ("1".equals(cc.getDefaultCard())){
								AppManager.defaultCreditCard = cc;
							} else {
								AppManager.customerCreditsList.add(cc);
							}
							AppManager.customerInfo.setHaveCCOFRegistered(true);
						}
						
					}
					
					// When exactly one non-default card was loaded and the default card's flag is
					// "0", that card is marked as default on the server first. Navigation follows
					// whatever that reply says.
					if (AppManager.customerCreditsList.size() == 1 && AppManager.defaultCreditCard.getDefaultCard().equals("0")){
						pDialog = UIHelper.showProgressDialog(pDialog, true, CCOFPhoneNumberVerification.this,"Please wait ...");
						Callback callback = new Callback(){
							public void onMessage(String message){
								UIHelper.hideProgress(pDialog);
								moveToPaymentOption();
							}
						};
						MessageManager.markAsDefaultCard(AppManager.customerCreditsList.get(0).getCardId(), AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, callback);
					} else {
						moveToPaymentOption();
					}
				}
			}
		});
	}
	
	/**
	 * showNote is consumed here, so only the first activation after it is set leads to
	 * MakePaymentActivity.
	 */
	private void moveToPaymentOption(){
		if (AppManager.showNote) {
			AppManager.showNote = false;
			UIHelper.startActivity(this, MakePaymentActivity.class);
		} else {
			UIHelper.startActivity(this, CustomerProfileActivity.class);
		}
	}
	
	/**
	 * Posts the toast to the UI thread so the callbacks can call it; any failure is swallowed.
	 */
	private void displayMessage(final String message) {
		try {
	        this.runOnUiThread(new Runnable() {
	            public void run() {
	            	LayoutInflater li = getLayoutInflater();
	    			View toastLayout = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
	    			UIHelper.displayToast(message,CCOFPhoneNumberVerification.this, toastLayout);
	            }
	        });
        } catch (Exception e) {
        }
		
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (intent.getAction().equals("count_down_timer")){
	    		// Milliseconds are truncated to whole seconds and zero-padded: 9500 becomes "09"
	    		// and shows as "00:09", and 45000 shows as "00:45".
	    		long millisUntilFinished = intent.getLongExtra("count_down_value", 0);
	    		long seconds = millisUntilFinished / 1000;
	    		try {
	    			String sCount = String.valueOf(seconds);
	    			if (sCount.length() == 1){
						sCount = "0" + sCount;
					}
	    			updateCountDownTimer(sCount);
				} catch (Exception e) {
				}
	    		
	    		
	    	} else {
	    		// Any action other than the countdown, which here means the re-enable action,
	    		// unlocks the resend controls.
	    		toggleResendVerificationPinView(true);
	    	}
	    }
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_view_resend_sms || id == R.id.image_view_resend_sms) {
			resendCCOFPinSMS();
		} else if (id == R.id.button_verify_ccof_pin) {
			activateCreditCard();
		}
	}
	
	/**
	 * Disabling makes both resend views unclickable, greys the text and shows the countdown.
	 * INVISIBLE hides the countdown but keeps its layout space.
	 */
	private void toggleResendVerificationPinView(boolean enabled){
		
		if (textViewResendSMS != null && imageViewResendSMS != null) {
			
			textViewResendSMS.setClickable(enabled);
			imageViewResendSMS.setClickable(enabled);
			if (enabled){
				textViewResendSMS.setTextColor(Color.BLACK);
				textViewCountDowm.setVisibility(View.INVISIBLE);
			} else {
				textViewResendSMS.setTextColor(Color.GRAY);
				textViewCountDowm.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void updateCountDownTimer(final String timeUntilFinished) {
		runOnUiThread(new Runnable() {
            public void run() {
            	textViewCountDowm.setText("00:" + timeUntilFinished);
            }
        });
	}
	
	private void resendCCOFPinSMS() {
		StringBuilder params = new StringBuilder();
		try {
			String ccofNumber = editTextNewCellNum.getText().toString();
			// The new cell number is sent only when typed; otherwise the server receives just the
			// customer, card and fleet ids.
			if (!ccofNumber.isEmpty()){
				params.append("&cellNumber=" + URLEncoder.encode(ccofNumber, "UTF-8"));
			}
			
			params.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId(), "UTF-8"));
			params.append("&ccid=" + URLEncoder.encode(AppManager.creditCard.getCardId(), "UTF-8"));
			params.append("&fleetId=" + URLEncoder.encode(AppManager.FLEET_ID, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Returning here means that when encoding fails, no service is started and no request
			// is sent.
			return;
		}
		// The countdown starts and the controls lock before the request, whatever the server later
		// replies.
		resendPinServiceIntent = new Intent(this, ResendVerificationPinService.class);
		startService(resendPinServiceIntent);
		toggleResendVerificationPinView(false);
        MessageManager.resendCreditCardPin(params.toString(),AppManager.FLEET_ID, new Callback() {
    		@Override
    		public void onMessage(String message) {
    			// Only "TRUE" counts as sent. Null, ERROR-prefixed and empty replies append the
    			// raw reply to the failure text, and any other reply gives the plain failure
    			// message.
    			if (message == null || message.startsWith("ERROR") || message.equals("CONNECTION ERROR") || "".equals(message)){
    				displayMessage("Failed to resend Credit Card Verification Pin SMS: " + message);
    			} else if ("TRUE".equals(message)){
    				displayMessage("Credit Card Verification Pin SMS has been sent.");
    			} else {
    				displayMessage("Failed to resend Credit Card Verification Pin SMS.");
    			}
    		}
    	});
	}

}
