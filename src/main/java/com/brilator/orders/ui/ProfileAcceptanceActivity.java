/*
 * Shows the registration layout and nothing more. The EditText fields and the progress dialog stay
 * null because onCreate never looks them up.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileAcceptanceActivity extends AppCompatActivity {

    EditText editTextFirstName = null;
    EditText editTextLastName = null;
    EditText editTextEmail = null;
    EditText editTextPassword = null;
    EditText editTextPhone = null;
    EditText editTextCity = null;
    EditText editTextStreet1 = null;
    EditText editTextStreet2 = null;
    ProgressDialog pDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reuses the registration screen's layout rather than a layout of its own.
        setContentView(R.layout.activity_registration);


    }


}
