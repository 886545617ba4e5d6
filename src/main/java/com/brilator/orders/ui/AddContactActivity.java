/*
 * Screen that adds a phone number or email to the current customer's profile, or edits an existing
 * contact when the static AppManager.editCustomerContact is set. The radio buttons choose a type
 * code and the keyboard input type; in edit mode onResume presets them by simulating a radio
 * click, and each click writes the code back into the shared contact object. addContact validates
 * the text, then sends an add or update request through MessageManager and handles the server's
 * reply string in a callback with a toast, an alert or a return to CustomerProfileActivity.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.regex.Pattern;

public class AddContactActivity extends AppCompatActivity implements OnClickListener
{
  private final String     TAG                      = "AddContactActivity";
  boolean                  customerContactsLoaded   = false;

  EditText                 editTextContact          = null;
  Button                   buttonAddContact         = null;
  RadioButton              radioButtonHome          = null;
  RadioButton              radioButtonCell          = null;
  RadioButton              radioButtonBusiness      = null;
  RadioButton              radioButtonEmail         = null;

  /**
   * Type code sent with the request: 1 home, 3 cell, 5 business, 8 email, set by the radio clicks;
   * it stays empty when no radio was chosen, in which case addContact validates the text as a
   * phone number.
   */
  String                   type                     = "";

  ProgressDialog           pDialog                  = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_add_contact);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);

    editTextContact    = (EditText) findViewById(R.id.edit_text_contact);
    Button buttonBack  = (Button) findViewById(R.id.button_back);
    buttonBack.setOnClickListener(this);

    buttonAddContact   = (Button) findViewById(R.id.button_add);
    buttonAddContact.setOnClickListener(this);

    radioButtonHome     = (RadioButton) findViewById(R.id.radio_button_home);
    radioButtonHome.setOnClickListener(this);

    radioButtonCell     = (RadioButton) findViewById(R.id.radio_button_cell);
    radioButtonCell.setOnClickListener(this);

    radioButtonBusiness = (RadioButton) findViewById(R.id.radio_button_business);
    radioButtonBusiness.setOnClickListener(this);

    radioButtonEmail    = (RadioButton) findViewById(R.id.radio_button_email);
    radioButtonEmail.setOnClickListener(this);

    resetForm();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    customerContactsLoaded = false;

    // Edit mode loads the stored type and data; otherwise the text is cleared and the add label
    // shown, since the activity may be resumed with text from an earlier visit.
    if(AppManager.editCustomerContact != null)
    {
      updateContactType();
    }
    else
    {
      editTextContact.setText("");
      buttonAddContact.setText(getString(R.string.button_add_contact));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        // Up navigation leaves AppManager.editCustomerContact as it is, unlike the back button,
        // which clears it.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.add_contact, menu);
    return true;
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.button_add:
        addContact();
        break;
      case R.id.button_back:
        showCustomerProfile();
        break;
      case R.id.radio_button_home:
        type = "1";
        // TYPE_CLASS_NUMBER is 2 and TYPE_CLASS_PHONE is 3, so the OR gives 3, the phone keyboard
        // class.
        updateInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        break;
      case R.id.radio_button_cell:
        type = "3";
        updateInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        break;
      case R.id.radio_button_business:
        type = "5";
        updateInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        break;
      case R.id.radio_button_email:
        type = "8";
        updateInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        break;
    }
    // Runs for every click, the add and back buttons included, copying the current type into the
    // shared contact being edited.
    if(AppManager.editCustomerContact != null)
      AppManager.editCustomerContact.setContactTypeId(type);
  }

  private void updateContactType()
  {
    try
    {
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            // performClick goes through onClick, so it also sets type and the input type; an id
            // outside 1, 3, 5 and 8 clicks nothing and keeps the previous type, and a non-numeric
            // id throws into the empty catch, which also skips setting the text and button label.
            int contactTypeId = Integer.parseInt(AppManager.editCustomerContact.getContactTypeId());
            switch (contactTypeId)
            {
              case 1:
                radioButtonHome.performClick();
                break;
              case 3:
                radioButtonCell.performClick();
                break;
              case 5:
                radioButtonBusiness.performClick();
                break;
              case 8:
                radioButtonEmail.performClick();
                break;
            }
            editTextContact.setText(AppManager.editCustomerContact.getData());
            buttonAddContact.setText(getString(R.string.button_update));
          }
          catch (Exception e)
          {

          }
        }
      });
    }
    catch (Exception e)
    {

    }

  }

  private void showCustomerProfile()
  {
    // Clearing the shared contact first makes the next opening start in add mode.
    AppManager.editCustomerContact = null;
    resetForm();
    super.onBackPressed();
  }

  private void addContact()
  {
    String contactString = editTextContact.getText().toString().trim();
    // Empty or whitespace-only input is rejected before any type check.
    if(editTextContact == null || "".equals(contactString))
    {
      String errMsg  = getString(R.string.err_invalid_contact);
      setErrorMessage(editTextContact, errMsg, false);
    }
    else
    {
      if("8".equals(type))
      {
        if(!isEmailValid(contactString))
        {
          String errMsg   = getString(R.string.err_invalid_email);
          setErrorMessage(editTextContact, errMsg, false);
          return;
        }
      }
      else
      {
        boolean hasValidationErr = false;
        boolean abort = false;
        String errMsg = "";
        // After normalization, matches() must cover the whole string, so only exactly ten digits
        // pass; for example 12345 sets hasValidationErr.
        contactString = AppManager.normalizePhoneNumber(contactString);
        if(!contactString.matches("^[0-9]{10}"))
        {
          hasValidationErr = true;
          errMsg = getString(R.string.err_invalid_phone_number);
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try
        {
          // Parsing with a null region succeeds only for numbers written with a leading plus; a
          // plain ten-digit number throws and lands in the catch, which sets abort, but the
          // passing ten-digit check above still lets it through.
          if(!phoneUtil.isValidNumber(phoneUtil.parse(contactString, null)))
          {
            abort = true;
            errMsg = getString(R.string.err_invalid_phone_number);
          }
        }
        catch(NumberParseException e)
        {
          e.printStackTrace();
          String phone = contactString.replaceAll("\\D","");
          // For example a 12-digit string has more than 11 digits, so the parser's own message
          // replaces the generic one; a 5-digit string keeps err_invalid_phone_number.
          if (contactString.startsWith("+") || phone.length() > 11)
          {
            errMsg = e.getMessage();
          }
          abort = true;
        }
        // rejected only when both the 10-digit format and the libphonenumber check fail
        if(hasValidationErr && abort)
        {
          setErrorMessage(editTextContact, errMsg, true);
          return;
        }
      }

      // Final copy so the callbacks can quote the value that was sent, normalized in the phone
      // case.
      final String contactData = contactString;

      if(AppManager.editCustomerContact != null)
      {
        pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Updating contact to profile...");
        final String contactId = AppManager.editCustomerContact.getContactId();
        MessageManager.updateContact(AppManager.customerInfo.getCustomerId(), contactData, type, contactId, AppManager.FLEET_ID, new Callback()
        {
          @Override
          public void onMessage(String output)
          {
            UIHelper.hideProgress(pDialog);

            output = output.trim();
            // The trimmed reply must equal this text exactly; any other reply without ERROR is
            // reported as a failure.
            if("Updated Successfully".equals(output))
            {
              displayMessage("Contact: "+ contactData + " has been Updated Successfully.");
              // Leaves edit mode before returning to the profile.
              AppManager.editCustomerContact = null;
              UIHelper.startActivityBringToFront(AddContactActivity.this, CustomerProfileActivity.class);
            }
            else if(output.contains("ERROR"))
            {
              showAlert("Error", output);
            }
            else
            {
              displayMessage("Failed to add contact.");
            }
          }
        });
      }
      else
      {
        pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Adding contact to profile...");
        MessageManager.addContact(AppManager.customerInfo.getCustomerId(), contactData, type, AppManager.FLEET_ID, new Callback()
        {
          @Override
          public void onMessage(String output)
          {
            UIHelper.hideProgress(pDialog);

            // Unlike the update reply, this one is not trimmed and success is anything without
            // ERROR; a duplicate contact gets an alert showing the server text, and other errors a
            // generic toast.
            if(output.startsWith("ERROR - Contact Exists"))
            {
              showAlert("Error", output);
            }
            else if(output.startsWith("ERROR -") || output.contains("ERROR"))
            {
              displayMessage("Failed to add contact.");
            }
            else
            {
              displayMessage("Contact: "+ contactData + " added to your profile.");
              UIHelper.startActivityBringToFront(AddContactActivity.this, CustomerProfileActivity.class);
            }

          }
        });
      }
    }
  }

  public boolean isEmailValid(String email)
  {
    if(email == null || "".equals(email))
    {
      return false;
    }

    // Android's EMAIL_ADDRESS pattern is recompiled case-insensitively, and matches() requires the
    // whole string to fit it, so trailing text fails.
    Pattern pattern = Pattern.compile(Patterns.EMAIL_ADDRESS.pattern(), Pattern.CASE_INSENSITIVE);
    java.util.regex.Matcher matcher = pattern.matcher(email);

    return matcher.matches();
  }

  private void showAlert(String title, String msg)
  {
    UIHelper.showAlert(this, title, msg);
  }

  private void resetForm()
  {
    setErrorMessage(editTextContact, null, false);
  }

  private void updateInputType(final int inputType)
  {
    try
    {
      // Posted through runOnUiThread, so it can be called from any thread; exceptions from
      // setInputType are swallowed.
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            editTextContact.setInputType(inputType);
          }
          catch (Exception e)
          {

          }
        }
      });
    }
    catch (Exception e)
    {

    }

  }

  private void displayMessage(final String message)
  {
    try
    {
      // runOnUiThread lets this be called from any thread, the request callbacks included; the
      // toast uses the custom toast_layout view.
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          LayoutInflater inflater = getLayoutInflater();
          View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
          UIHelper.displayToast(message, AddContactActivity.this, layout);
        }
      });
    }
    catch (Exception e)
    {

    }

  }

  private void setErrorMessage(final EditText editText, final String message, final boolean validationCheck)
  {
    try
    {
      // runOnUiThread runs at once when already on the UI thread and otherwise posts, so this is
      // callable from any thread.
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          UIHelper.setErrorMessage(editText, message, validationCheck);
        }
      });
    }
    catch (Exception e)
    {

    }
  }
}
