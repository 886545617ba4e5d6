/*
 * Collects one or more comma-separated email addresses and then moves on to the order summary.
 * Each time the screen resumes, the field is filled from the first non-empty source in this order:
 * the saved preference, then the static Order.ccofEmail, then the first customer contact whose
 * type id is "8". Tapping Next, or pressing Done on the keyboard, validates the text, stores it in
 * Order.ccofEmail, saves it to the "ccofemail" preferences and starts OrderSummaryActivity. Back
 * uses the default back handling.
 */
package com.brilator.orders.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerContact;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobilePayActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Holds the value loaded in onResume; nextView reads the field's text, not this field.
     */
    String email = null;
    EditText editTextemail;

    public MobilePayActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_pay);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        Button buttonNext = (Button) findViewById(R.id.button_next);
        buttonNext.setOnClickListener(this);
        Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(this);
        // Kept as a field so that onResume, checkEmailValidation and nextView can all read and
        // write the same input.
        editTextemail = (EditText) findViewById(R.id.edit_text_email);
        editTextemail.setOnEditorActionListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // This runs on every resume, so text typed before leaving the screen is replaced whenever
        // a stored value exists.
        email = retrieveCCOFEmail();
        if(email != null && !"".equals(email)) {
            editTextemail.setText(email.trim());
        }
        else if(Order.ccofEmail != null && !"".equals(Order.ccofEmail)){
            editTextemail.setText(Order.ccofEmail);
        }
        else {
            // Last fallback: gather the data of every contact with type id "8", then use only the
            // first match, in list order.
            List<CustomerContact> customerContacts = AppManager.customerContacts;
            List<String> emails = new ArrayList<>();
            for(CustomerContact customerContact:customerContacts){
                if("8".equals(customerContact.getContactTypeId())) {
                    emails.add(customerContact.getData());
                }
            }
            if(emails.size() > 0) {
                email = emails.get(0);
                editTextemail.setText(email.trim());
            }
        }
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


    boolean checkEmailValidation() {
        String emailString = editTextemail.getText().toString().trim();
        if (emailString == null || emailString.equals("")){
            return true;
        }
        else{
            String[] emails = emailString.split("\\,");
            int length = emails.length;
            if(length != 0){
                for(int i=0; i<length; i++){
                    if(!isEmailValid(emails[i].trim())){
                        return false;
                    }
                    else {
                        if(isEmailValid(emails[i].trim()) && i == length-1){
                            return true;
                        }
                    }
                }

            }
        }
        return false;
    }

    public static boolean isEmailValid(String email) {
        // Recompiles the platform EMAIL_ADDRESS pattern on every call, case-insensitive. matches()
        // requires the whole string to match, not just a substring.
        Pattern pattern = Pattern.compile(Patterns.EMAIL_ADDRESS.pattern(), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    private String retrieveCCOFEmail(){
        // Reads key "email" from the private "ccofemail" file, the same file and key
        // writeCCOFEmail uses; the result is null if nothing has been saved yet.
        SharedPreferences checkSharedPrefernce = getSharedPreferences("ccofemail", MODE_PRIVATE);
        String email = checkSharedPrefernce.getString("email", null);
        if(checkSharedPrefernce.getString("email", null)!= null) {
            email = checkSharedPrefernce.getString("email", null);
        }
        return email;
    }
    private void writeCCOFEmail(){
        SharedPreferences sharedpreferences = getSharedPreferences("ccofemail", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saves whatever Order.ccofEmail holds, so nextView must assign it before this call;
        // commit writes synchronously.
        editor.putString("email", Order.ccofEmail);
        editor.commit();
    }

    private void displayMessage(final String message) {
        try {
            // The toast is inflated from the custom toast_layout and shown on the UI thread, so
            // this can be called from any thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    UIHelper.displayToast(message, MobilePayActivity.this, layout);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_back:
                backView();
                break;
            case R.id.button_next:
                nextView();
                break;
        }
    }

    public void backView(){
        super.onBackPressed();
    }

    /**
     * Because an empty field passes validation, an empty string can be stored and saved; on the
     * next resume that empty preference falls through to the other sources.
     */
    public void nextView(){
        if(!checkEmailValidation()){
            displayMessage("Please enter valid email add");
        } else {
            String email = editTextemail.getText().toString().trim();
            Order.ccofEmail = email;
            writeCCOFEmail();
            UIHelper.startActivityBringToFront(this, OrderSummaryActivity.class);
        }
    }



    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                // Done follows the same validate-and-continue path as the Next button. Returning
                // false leaves the editor's default handling in place.
                nextView();

        }
        return false;
    }
}
