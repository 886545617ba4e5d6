/*
 * Collects credit card details on one screen, checks them, and stores the result as a
 * CustomerCreditCard in AppManager.creditCard before opening CreditCardBillingAddressActivity.
 * Each time the screen resumes it reads shared AppManager state: isEditCreditCard switches to a
 * mode where only CVV and expiry are entered, showNote toggles a note, and a stored card whose id
 * is not the empty string fills the fields. Expiry comes only from a month/year dialog, whose
 * answer reaches onDateSet and is shown as MM/YY while expiryDate keeps it as MMYY. submit checks
 * the fields in order, moving focus only to the first one that fails.
 */
package com.brilator.orders.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.R;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.CardType;
import com.brilator.orders.app.datepickerwidget.SimpleDatePickerDialog;
import com.brilator.orders.app.datepickerwidget.SimpleDatePickerDialogFragment;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.Pattern;
import com.brilator.orders.ui.helper.UIHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

public class AddCreditCardDetailsActivity extends AppCompatActivity implements View.OnClickListener,
															SimpleDatePickerDialog.OnDateSetListener
{

	EditText editTextCardName = null;
	EditText editTextCardNumber = null;
	EditText editTextExpiryDate = null;
	EditText editTextPhoneNumber = null;
	EditText editTextEmail = null;
	EditText editTextCVV = null;

	TextView textViewAddCCOFNote = null;
	
	Button buttonSubmit = null; 
	
	RadioGroup radioGroupCreditCards = null;

	ProgressDialog pDialog = null;
	
	/**
	 * Stored with the card through setCardType, while creditCardType is compared with the name of
	 * CardType.detect; onRadioButtonClicked changes both together so they stay paired.
	 */
	String cardType = "3"; // Default value is for VISA, the button checked at start
	
	DatePickerDialog datePicker = null;

	private LinearLayout parent = null; 
	
	private CustomerCreditCard creditCard = null;

	/**
	 * Last expiry as MMYY; while empty, showDatePickerDialog first loads it from the stored card.
	 */
	String expiryDate = "";

	String creditCardType = "VISA";

	/**
	 * Set to true each time the expiry field gains focus and cleared after an alert, so one focus
	 * shows at most one invalid-expiry alert from onDateSet.
	 */
	boolean showError = true;

	private String TAG = "AddCreditCardDetailsActivity : ";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		setContentView(R.layout.activity_add_credit_card_details);
		
			
		((Button) findViewById(R.id.button_back)).setOnClickListener(this);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		buttonSubmit.setOnClickListener(this);
		
		radioGroupCreditCards = (RadioGroup) findViewById(R.id.radio_group_card_types);
		radioGroupCreditCards.check(R.id.credit_card_visa);
			
		parent = (LinearLayout) findViewById(R.id.parent_linear_layout);
		// Puts focus on the parent layout so no input field holds it when the screen opens.
		requestParentFocus();
		
		editTextCardName = (EditText) findViewById(R.id.edit_text_name);
		editTextCardNumber = (EditText) findViewById(R.id.edit_text_number);
		editTextPhoneNumber = (EditText) findViewById(R.id.edit_text_cell_number);
		editTextEmail = (EditText) findViewById(R.id.edit_text_email);
		editTextCVV = (EditText) findViewById(R.id.edit_text_cvv);
		editTextExpiryDate = (EditText) findViewById(R.id.edit_text_expiry);
		// With no input type the keyboard does not edit this field, so its text comes only from
		// setDate or retrieveFieldValues.
		editTextExpiryDate.setInputType(InputType.TYPE_NULL);
		editTextExpiryDate.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{	
			@Override
			public void onFocusChange(View view, boolean focused)
			{	
				// Focus on the field is what opens the picker; showDatePickerDialog then moves
				// focus to the phone field, so tapping expiry again fires this listener again.
				if(focused)
				{
					try
					{
						showError = true;
						showDatePickerDialog();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		textViewAddCCOFNote = (TextView) findViewById(R.id.add_credit_card_notes);
		

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Redone on every resume because the AppManager flags and card can change while another
		// screen is shown.
		enableInputFields(AppManager.isEditCreditCard);
		if(AppManager.showNote) 
		{
			textViewAddCCOFNote.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewAddCCOFNote.setVisibility(View.GONE);
		}
		if(!"".equals(AppManager.creditCard.getCardId()))
		{
			retrieveFieldValues();
		}
		else
		{
			resetFieldValues();
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.credit_card_billing_address, menu);
			return true;
	}

	/**
	 * Unchecks the other three buttons by hand and sets both type fields; if the view reports
	 * itself unchecked, nothing changes. For example, choosing Discover gives cardType "1" and
	 * creditCardType "DISCOVER".
	 */
	public void onRadioButtonClicked(View view)
	{
		boolean checked = ((RadioButton) view).isChecked();
		RadioButton americanExpressButton = (RadioButton)  findViewById(R.id.credit_card_american_express),
					 visaButton = (RadioButton)  findViewById(R.id.credit_card_visa),
					 masterButton = (RadioButton)  findViewById(R.id.credit_card_master),
					 discoverButton = (RadioButton)  findViewById(R.id.credit_card_discover);
			switch(view.getId()) {
			case R.id.credit_card_american_express:
				if (checked)
				{
					discoverButton.setChecked(false);
					visaButton.setChecked(false);
					masterButton.setChecked(false);
					cardType = "4"; // American Express
					creditCardType = "AMERICAN_EXPRESS";
				}
				
				break;
			case R.id.credit_card_visa:
				if (checked)
				{
					americanExpressButton.setChecked(false);
					discoverButton.setChecked(false);
					masterButton.setChecked(false);
					cardType = "3"; // VISA
					creditCardType = "VISA";
				}
				
				break;
			case R.id.credit_card_master:
				if (checked)
				{
					americanExpressButton.setChecked(false);
					visaButton.setChecked(false);
					discoverButton.setChecked(false);
					cardType = "2"; // Master Card
					creditCardType = "MASTERCARD";
				}
				
				break;
			
			case R.id.credit_card_discover:
				if (checked)
				{
					americanExpressButton.setChecked(false);
					visaButton.setChecked(false);
					masterButton.setChecked(false);
					cardType = "1"; // Discover
					creditCardType = "DISCOVER";
				}
				
				break;
			}
	}
	
	public void backView()
	{
		// Clears the flag so the note stays hidden on later visits unless it is set again.
		AppManager.showNote = Boolean.FALSE;
		super.onBackPressed();
	}
	
	public void submit()
	{
		// Edit mode checks only CVV and expiry and then moves on; any exception in this branch is
		// swallowed and the screen stays put.
		if(AppManager.isEditCreditCard)
		{
			try
			{
				creditCard = new CustomerCreditCard();
				// From here creditCard is the shared AppManager card, so the setters below change
				// it in place, and the CVV is already stored even if the expiry check then
				// returns.
				creditCard = AppManager.creditCard;
					
				String cardCVV = editTextCVV.getText().toString();
				if (!"".equals(cardCVV))
				{
					creditCard.setCardCVV(cardCVV);
				}
				else
				{
					String errorMessage = getString(R.string.err_empty_cvv);	                   
					setErrorMessage(editTextCVV, errorMessage, true);
					return;
				}
				String expiry = editTextExpiryDate.getText().toString();
				if (!isExpiryValid(expiry))
				{
					UIHelper.showAlert(this, "ERROR", "Invalid Expiry Date");
					return;
				}
				// For example "12/27" is saved as "1227".
				expiry = expiry.replace("/", "");
				creditCard.setCardExpiry(expiry);
	
				AppManager.creditCard = creditCard;
				UIHelper.startActivityBringToFront(AddCreditCardDetailsActivity.this, CreditCardBillingAddressActivity.class);
			}
			catch(Exception ex)
			{
				
			}
			
			return;
			
		}

		// After the name check this reflects whether the name passed; later checks only set it to
		// true, and each passes !isError as requestFocus so focus lands on the first failing
		// field.
		boolean isError = true;
		CardType type;

		String textRegex = Pattern.Text_Pattern.toString();
		String numberRegex = Pattern.Number_Pattern.toString();
		
		if(editTextCardName!=null && editTextCardNumber!=null && editTextExpiryDate!=null)
		{	
			String cardName = editTextCardName.getText().toString(),
						  cardNumber = editTextCardNumber.getText().toString(),
						  cardExpiry = editTextExpiryDate.getText().toString(),
						  cardPhoneNumber = editTextPhoneNumber.getText().toString(),
						  cardEmail = editTextEmail.getText().toString();
	
			if ("".equals(cardName.trim()))
			{
				isError = true;
				setErrorMessage(editTextCardName, "Invalid Name!", isError);
			}
			else if (cardName.matches(textRegex))
			{
				isError = false;
				setErrorMessage(editTextCardName, null, isError);
			}
			else 
			{
				isError = true;
				setErrorMessage(editTextCardName, "Please use alphabets only", false);
			}
			
			// Focus goes to the first field with an error only
			type = CardType.detect(cardNumber);
			// An empty number or one failing the Luhn check is rejected first; otherwise the type
			// detected from the digits must match the selected radio button by enum name.
			if ("".equals(cardNumber.trim()) || !isValid(cardNumber)) {
				setErrorMessage(editTextCardNumber, "Invalid Credit Card Number", !isError);
				isError = true;
			}
			else if (type.name().equals(creditCardType)) {
				if (!cardNumber.matches(numberRegex))
				{
					setErrorMessage(editTextCardName, "Please use digits/numbers only", false);
					isError = true;
				}

				// Clears any earlier error on the card number field once its type matches.
				setErrorMessage(editTextCardNumber, null, false);
			}
			else {
				setErrorMessage(editTextCardNumber, "Credit Card Type Selected is Not Valid", !isError);
				isError = true;
			}
			
	
			// The alert appears only when no earlier field failed; when one did, isError is
			// already true and saving is blocked anyway.
			if (cardExpiry == null || "".equals(cardExpiry.trim()) || !isExpiryValid(cardExpiry))
			{
				if(!isError)
				{
					isError = true;
					UIHelper.showAlert(this, "ERROR", "Invalid Expiry Date");
				}
	
			}
			
			if("".equals(cardPhoneNumber))
			{
				String errorMessage = getString(R.string.err_empty_phone_number);	                   
				setErrorMessage(editTextPhoneNumber, errorMessage, !isError);
				isError = true;
			}
			else
			{
				if(!AppManager.validatePhoneNumber(cardPhoneNumber))
				{
					String errorMessage = getString(R.string.err_invalid_phone_number);	                   
					setErrorMessage(editTextPhoneNumber, errorMessage, !isError);
					isError = true;
				}
			}
				
			if("".equals(cardEmail))
			{
				String errorMessage = getString(R.string.err_empty_email);	                   
				setErrorMessage(editTextEmail, errorMessage, !isError);
				isError = true;
			}
			else if(!AppManager.isEmailValid(cardEmail))
			{
				String errorMessage = getString(R.string.err_invalid_email);	                   
				setErrorMessage(editTextEmail, errorMessage, !isError);
				isError = true;
			}		
			
			// A card is built and passed on only when every check above left isError false.
			if(!isError)
			{
				creditCard = new CustomerCreditCard();
				
				creditCard.setCardName(cardName);
				creditCard.setCardNumber(cardNumber);
				creditCard.setPhoneNumber(cardPhoneNumber);
				creditCard.setEmail(cardEmail);
				// Saves the checked "MM/YY" text of the field in MMYY form, whether it was picked or loaded.
				creditCard.setCardExpiry(cardExpiry.replace("/", ""));
				creditCard.setCardType(cardType);
				
				AppManager.creditCard = creditCard;
				UIHelper.startActivityBringToFront(AddCreditCardDetailsActivity.this, CreditCardBillingAddressActivity.class);
			}
	    }
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.button_back:
			{
				backView();
			}
			break;
			
			case R.id.button_submit:
			{
				submit();
			}
			break;
		}
	}
	
	/**
	 * Opens the month/year picker at the stored expiry when expiryDate holds four characters,
	 * otherwise at the current month and with the field cleared; the choice returns through
	 * onDateSet.
	 */
	public void showDatePickerDialog()
			throws ParseException {

		try{
			if(TextUtils.isEmpty(expiryDate))
			{
				expiryDate = AppManager.creditCard.getCardExpiry();
			}
			Calendar calendar = Calendar.getInstance(Locale
					.getDefault());
			// Expiry is stored as MMYY
			if (expiryDate != null && expiryDate.length() == 4)
			{
				 String month = expiryDate.subSequence(0, 2).toString();
		            // The two-digit year is read as 20YY, so "0327" opens at month index 2 of
		            // 2027, day 1.
		            String year = "20" + expiryDate.substring(2);
		            
		            calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
				}
				else {
					editTextExpiryDate.setText("");
				}			
			
			
			SimpleDatePickerDialogFragment datePickerDialog = SimpleDatePickerDialogFragment.
					getInstance(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH));
			datePickerDialog.setOnDateSetListener(AddCreditCardDetailsActivity.this);
			datePickerDialog.show(getSupportFragmentManager(), null);
			editTextPhoneNumber.requestFocus();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onDateSet(int year, int monthOfYear) {
		   // The picker's month is zero-based; year 2031 with monthOfYear 4 gives month 5, the
		   // field text "05/31" and expiryDate "0531".
		   int month = ++monthOfYear;
	        String yearString = year + "";
	        String selectedDate = (month < 10 ? ("0" + month) : month) + "/"
	                + yearString.substring(yearString.length() - 2);
	        
	        expiryDate = (month < 10 ? ("0" + month) : month)
                    + yearString.substring(yearString.length() - 2);
	        setDate(selectedDate);
			// showError limits this to one alert per focus of the expiry field.
			if (!isExpiryValid(selectedDate) && showError) {
				UIHelper.showAlert(this, "ERROR", "Invalid Expiry Date");
				showError = false;
			}

	}

    /**
     * Sets the field text on the UI thread and moves focus on, so the expiry field can gain focus
     * again later.
     */
    private void setDate(final String dateTime)
    {
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                editTextExpiryDate.setText(dateTime);
                editTextPhoneNumber.requestFocus();
            }
        });
    }

    private void requestParentFocus()
    {
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                parent.requestFocus();
            }
        });
    }
	
	/**
	 * Expects "MM/YY"; text without exactly one slash or with non-numeric parts yields false.
	 * Months 0 through 12 are accepted and compared with the current two-digit year and month:
	 * with month 6 of year 30, "06/30" and "01/31" pass and "05/30" fails.
	 */
	private boolean isExpiryValid(String expiry)
	{
		boolean isExpiryValid = false;
		try {
			String[] date = expiry.split("/");
			if (date.length == 2)
			{
				int month = Integer.parseInt(date[0]),
					year = Integer.parseInt(date[1]),
					currentMonth = getCurr2DigitMonth(),
					currentYear = getCurr2DigitYear();

				if(month >= 0 && month <=12 && currentYear <= year)
				{
					if(currentYear < year)
						isExpiryValid = true;
					else if(currentYear == year)
						isExpiryValid = (currentMonth <= month)? true : false;
				}
			}
		} catch (Exception e) {
		}
		
		return isExpiryValid;
	}
	
	/**
	 * A year such as 2030 becomes "2030", then "30", then 30.
	 */
	private int getCurr2DigitYear(){
		String yearString = Calendar.getInstance().get(Calendar.YEAR)+"";
		return Integer.parseInt(yearString.substring(2));
	}
	
	private int getCurr2DigitMonth(){
		// Calendar.MONTH is zero-based, so adding 1 gives 1 through 12 to match the MM part of an
		// expiry.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
	
	// Luhn checksum of the card number
	public boolean isValid(String cardNumber) {
		int sum = 0;
	    boolean alternate = false;
	    for (int i = cardNumber.length() - 1; i >= 0; i--)
	    {
	        int n;
	        try {
	             n = Integer.parseInt(cardNumber.substring(i, i + 1));
	        } catch (NumberFormatException e) {
	            return false;
	        }

	        if (alternate)
	        {
	            n *= 2;
	            if (n > 9)
	            {
	                // For a doubled digit between 10 and 18 this equals n minus 9, so 8 doubled to
	                // 16 counts as 7.
	                n = (n % 10) + 1;
	            }
	        }
	        sum += n;
	        alternate = !alternate;
	    }
	    return (sum % 10 == 0);
	}

	/**
	 * Fills the fields from the shared card, turning MMYY into MM/YY ("0829" shows as "08/29");
	 * any other length leaves expiry blank, and the CVV is never filled.
	 */
	private void retrieveFieldValues()
	{
		CustomerCreditCard creditCard = AppManager.creditCard;
		
		editTextCardName.setText(creditCard.getCardName());
		editTextCardNumber.setText(creditCard.getCardNumber());

        String cardExpiry = creditCard.getCardExpiry();
        if (cardExpiry != null && cardExpiry.length() == 4)
        {
        	editTextExpiryDate.setText(cardExpiry.subSequence(0, 2) + "/" +cardExpiry.substring(2));
		}
		else {
			editTextExpiryDate.setText("");
		}	        

		editTextPhoneNumber.setText(creditCard.getPhoneNumber());
		editTextEmail.setText(creditCard.getEmail());
		
		return;
	}
	
	/**
	 * Leaves the CVV alone; enableInputFields clears it in edit mode and hides it otherwise.
	 */
	private void resetFieldValues()
	{
		editTextCardName.setText("");
		editTextCardNumber.setText("");
		editTextExpiryDate.setText("");
		editTextPhoneNumber.setText("");
		editTextEmail.setText("");
		
		return;
	}

	private void displayMessage(final String message)
	{
	    try
	    {
	        runOnUiThread(new Runnable() {
	            public void run()
	            {
				  LayoutInflater layoutInflater = getLayoutInflater();
			        //Get the layout/ view
			        View layout = layoutInflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
			        UIHelper.displayToast(message, AddCreditCardDetailsActivity.this, layout);
	            }
	        });
		}
	    catch (Exception e)
	    {

	    }
	}
	
    /**
     * Posts the error to the UI thread; requestFocus decides whether this field also takes focus,
     * and exceptions thrown while posting are ignored.
     */
    private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus)
    {
        try
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                	UIHelper.setErrorMessage(editText, eMsg, requestFocus);
                }
            });
        }
        catch (Exception e)
        {

        }
    }
   
    /**
     * Edit mode shows an empty CVV field and disables name, number, phone and email, leaving
     * expiry usable; otherwise the CVV is hidden and those four fields are enabled. The button
     * label is the same in both cases.
     */
    private void enableInputFields(boolean canEdit)
    {
		if(canEdit)
		{
			editTextCVV.setVisibility(View.VISIBLE);
			editTextCVV.setText("");

			buttonSubmit.setText(R.string.button_next);
			
			editTextCardName.setEnabled(false);
			editTextCardNumber.setEnabled(false);
			editTextPhoneNumber.setEnabled(false);
			editTextEmail.setEnabled(false);
		}
		else
		{
			editTextCVV.setVisibility(View.GONE);
			buttonSubmit.setText(R.string.button_next);
			
			editTextCardName.setEnabled(true);
			editTextCardNumber.setEnabled(true);
			editTextPhoneNumber.setEnabled(true);
			editTextEmail.setEnabled(true);
		}
		
		return;
    }
}
