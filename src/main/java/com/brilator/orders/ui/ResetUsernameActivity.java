/*
 * Lets a signed-in customer request a new username, which must be an email address. The current
 * username from preferences is shown read-only. The two new entries are checked in order: both
 * filled, each an email, then equal. Only input that passes every check reaches
 * sendResetUsernameRequest, which sends the new name with the customer and fleet ids through
 * MessageManager. A reply of "changed" or "sent" stores the new username in preferences and shows
 * a dialog whose OK leaves the screen. Any other reply is shown as an error alert.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.ui.helper.UIHelper;

public class ResetUsernameActivity extends AppCompatActivity {

    private EditText usernameET,newUsernameET,confirmNewUsernameET;
    private String TAG="ResetUsernameActivity : ";

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_reset_username);
            getSupportActionBar().setTitle("Reset Username");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            usernameET= (EditText) findViewById(R.id.edit_text_user_name);
            newUsernameET= (EditText) findViewById(R.id.edit_text_new_username);
            confirmNewUsernameET= (EditText) findViewById(R.id.edit_text_confirm_new_username);

            // Shown for reference only; the request carries the new username and the customer id,
            // not this value.
            String  username = UIHelper.getPreferencesValue(this,"username");
            usernameET.setText(username);
            // Disabled so the user sees the current username but cannot edit it.
            usernameET.setEnabled(false);

            Button btn = (Button) findViewById(R.id.button_reset_username);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String username = usernameET.getText().toString();
                        String newUsername= newUsernameET.getText().toString();
                        String confirmNewUsername= confirmNewUsernameET.getText().toString();
                        String customerId= AppManager.customerInfo.getCustomerId();

                        if(newUsername.isEmpty()||confirmNewUsername.isEmpty()){
                            Toast.makeText(ResetUsernameActivity.this, "Please enter all values to send the username change request", Toast.LENGTH_SHORT).show();
                            // Each empty field gets its own error, so both are marked when both
                            // are blank.
                            if(newUsername.isEmpty())UIHelper.setErrorMessage(newUsernameET,"New Username field is required",true);
                            if(confirmNewUsername.isEmpty())UIHelper.setErrorMessage(confirmNewUsernameET,"Confirm New Username field is required",true);
                        }else if(!android.util.Patterns.EMAIL_ADDRESS.matcher(newUsername).matches()){
                            UIHelper.setErrorMessage(newUsernameET,"New Username should be email",true);
                        }else if(!android.util.Patterns.EMAIL_ADDRESS.matcher(confirmNewUsername).matches()){
                            UIHelper.setErrorMessage(confirmNewUsernameET,"New Username should be email",true);
                        }else if(!newUsername.equals(confirmNewUsername)) {
                            UIHelper.setErrorMessage(newUsernameET, "Email/username does not match", true);
                            UIHelper.setErrorMessage(confirmNewUsernameET, "Email/username does not match", true);
                        }else{
                            // Reached only when both entries are non-empty, valid email shapes and
                            // identical.
                            sendResetUsernameRequest(newUsername,customerId);
                        }


                    } catch (Exception e) {
                        Logger.v(TAG,e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendResetUsernameRequest(final String newUsername, String customerId){
        try {

            // Cancelable, so the user can close it early; the callback still runs and calls
            // dismiss.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Sending username change request");
            progressDialog.show();

            MessageManager.sendUsernameChangeRequest( newUsername,customerId, AppManager.FLEET_ID,  new Callback() {
                @Override
                public void onMessage(String message) {
                    try {
                        // Dismissed before the reply is examined, so the dialog closes even if
                        // reading the reply throws.
                        progressDialog.dismiss();

                        // A null reply throws here and is only logged, after the dialog is already
                        // gone.
                        if (!message.isEmpty() && message.startsWith("ERROR")) {
                            UIHelper.showAlert(ResetUsernameActivity.this, "Error", message);
                        } else if(!message.isEmpty()&&(message.equalsIgnoreCase("changed")||(message.equalsIgnoreCase("sent")))) {
                            // The preference takes the new username as soon as the request is
                            // accepted, before the emailed link is clicked.
                            UIHelper.setPreferencesValue(ResetUsernameActivity.this,"username",newUsername);
                            final AlertDialog alertDialog = new AlertDialog.Builder(ResetUsernameActivity.this).create();
                            alertDialog.setTitle("Username Change Requested");
                            alertDialog.setMessage("Verification link is sent to your email address for the username change request. Please click on the verification link to complete the change request.");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaves this screen once the user acknowledges the message.
                                    onBackPressed();
                                }
                            });
                            alertDialog.show();
                        }else{
                            // Any other reply, including an empty one, is shown as an error with
                            // the reply as its text.
                            UIHelper.showAlert(ResetUsernameActivity.this,"Error",message);
                        }

                    }catch (Exception e){
                        Logger.v(TAG,e);
                    }
                }
            } );

        }catch (Exception e){Logger.v(TAG,e);}

    }
}
