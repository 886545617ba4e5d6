/*
 * Lets the user change their password. The form shows the stored username, locked for editing, and
 * the Send button checks the three password fields before sendChangePasswordRequest passes the
 * values and AppManager.FLEET_ID to MessageManager. The server's reply comes back through a
 * callback. A reply of "changed" saves the new password in preferences and shows a dialog whose OK
 * button leaves the screen; any other reply is shown in an error alert.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.ui.helper.UIHelper;

public class ChangePasswordActivity extends AppCompatActivity {
	
	private EditText usernameET, oldPwdET, newPwdET, confirmNewET;
	private String TAG = "ChangePasswordActivity : ";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_change_password);
		    // Show the Up button in the action bar.
	        getSupportActionBar().setTitle("Change Password");
	        getSupportActionBar().setDisplayShowTitleEnabled(true);
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        
			usernameET = (EditText) findViewById(R.id.edit_text_user_name);
			oldPwdET = (EditText) findViewById(R.id.edit_text_old_password);
			newPwdET = (EditText) findViewById(R.id.edit_text_new_password);
			confirmNewET = (EditText) findViewById(R.id.edit_text_new_confirm_password);
			
			// The username comes from preferences and the field is disabled, so the request always
			// carries the stored name and never a typed one.
			String username = UIHelper.getPreferencesValue(this, "username");
			usernameET.setText(username);
			usernameET.setEnabled(false);
			
			Button sendCPRequest = (Button) findViewById(R.id.button_send);
			sendCPRequest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String username = usernameET.getText().toString();
						String oldPwd = oldPwdET.getText().toString();
						String newPwd = newPwdET.getText().toString();
						String confirmNewPwd = confirmNewET.getText().toString();
						
						// Each empty field gets its own error marker as well as the single toast,
						// so the user sees every missing value at once rather than one per tap.
						if (oldPwd.isEmpty() || newPwd.isEmpty() || confirmNewPwd.isEmpty()) {
							Toast.makeText(ChangePasswordActivity.this, "Please enter all values to send the password change request", Toast.LENGTH_SHORT).show();
							if (oldPwd.isEmpty())
								UIHelper.setErrorMessage(oldPwdET, "Old Password field is required", true);
							if (newPwd.isEmpty())
								UIHelper.setErrorMessage(newPwdET, "New Password field is required", true);
							if (confirmNewPwd.isEmpty())
								UIHelper.setErrorMessage(confirmNewET, "Confirm New Password field is required", true);
						} else {
							// The comparison is exact and case-sensitive. For example, "Abc1" and
							// "abc1" fail, both fields are marked, and nothing is sent.
							if (newPwd.equals(confirmNewPwd)) {
								sendChangePasswordRequest(username, oldPwd, newPwd, confirmNewPwd);
							} else {
								UIHelper.setErrorMessage(newPwdET, "Password does not match", true);
								UIHelper.setErrorMessage(confirmNewET, "Password does not match", true);
							}
						}
						
					} catch (Exception e) {
						Logger.v(TAG, e);
					}
				} // onClick
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private void sendChangePasswordRequest(String username, String oldPwd, String newPwd, String confirmPwd){
		try {
			MessageManager.sendPasswordChangeRequest(
					username, 
					oldPwd, 
					newPwd, 
					confirmPwd, 
					AppManager.FLEET_ID, 
					new com.brilator.callback.Callback() {
						@Override
						public void onMessage(final String data) {
							try {
								// An empty reply passes neither test and falls through to the
								// final alert with an empty message. "ERROR..." is matched
								// case-sensitively, while "changed" is matched in any case.
								if (!data.isEmpty() && data.startsWith("ERROR")) {
									UIHelper.showAlert(ChangePasswordActivity.this, "Error", data);
								} else if (!data.isEmpty() && data.equalsIgnoreCase("changed")) {
									// The new password is written to preferences only after the
									// server confirms, so the stored copy keeps matching the
									// server's.
									UIHelper.setPreferencesValue(ChangePasswordActivity.this, "password", newPwd);
									AlertDialog alertDialog = new AlertDialog.Builder(ChangePasswordActivity.this).create();
									alertDialog.setTitle("Password Changed");
									alertDialog.setMessage("Password changed successfully");
									alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
											"OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Going back from the OK button closes this screen
													// only after the user has seen the confirmation.
													ChangePasswordActivity.this.onBackPressed();
												}
											});
									alertDialog.show();
								} else {
									UIHelper.showAlert(ChangePasswordActivity.this, "Error", data);
								}
							} catch (Exception e) {
								Logger.v(TAG, e);
							}
						}
					});
		} catch (Exception e) {
			Logger.v(TAG, e);
		}
	} // sendChangePasswordRequest
}
