/*
 * Shows the name, address, phone and coordinates of one Google Places result, whose reference
 * arrives in the KEY_REFERENCE intent extra. onCreate starts LoadSinglePlaceDetails. It shows a
 * progress dialog that cannot be cancelled, fetches the details through GooglePlaces in the
 * background into the placeDetails field, and then dismisses the dialog. It then either fills the
 * five labels or shows an alert chosen by the response status.
 */
package com.brilator.orders.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilator.orders.app.GooglePlaces;
import com.brilator.orders.databeans.PlaceDetails;
import com.brilator.orders.ui.helper.UIHelper;

public class SinglePlaceActivity extends Activity {

	// flag for Internet connection status
	Boolean isInternetPresent = false;
	
	// Progress dialog
	ProgressDialog pDialog;
	
	// Place details
	PlaceDetails placeDetails;
	
	// Google Places
	GooglePlaces googlePlaces;
	
	// Intent extra key for the place reference
	public static String KEY_REFERENCE = "reference"; // id of the place
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_single_place);
		
		Intent i = getIntent();
		// Catching the reference from the intent
		final String reference = i.getStringExtra(KEY_REFERENCE);
		
		Button backButton = (Button)findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				moveBack();
			}
		});
		
		// calling background Async task to load Place details
		new LoadSinglePlaceDetails().execute(reference);
		
	}
	
	   private void moveBack(){
		   super.onBackPressed();
	   }
	 
	/**
	 * Background Async Task to load Google place details
	 * */
	class LoadSinglePlaceDetails extends AsyncTask<String, String, String> {
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SinglePlaceActivity.this);
            pDialog.setMessage("Loading profile ...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so it stays up until onPostExecute hides it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

		/**
		 * getting place details
		 * */
		protected String doInBackground(String... args) {
			// Only the first argument is used, which is the reference passed to execute in
			// onCreate.
			String reference = args[0];
			
			// creating Places class object
			googlePlaces = new GooglePlaces();
			
			try {
                // Get detailed information about a specific place
                placeDetails = googlePlaces.getPlaceDetails(reference);
                
			} catch (Exception e) {
				// On failure, placeDetails keeps its earlier value, null on a first load, which
				// leads to the generic error alert.
				e.printStackTrace();
			}
			// The result string is not used; onPostExecute reads the placeDetails field instead.
			return null;
		}
		
		/**
		 * After completing background task dismiss the progress dialog
		 * and show the data in UI
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			UIHelper.hideProgress(pDialog);
			// Cleared after hiding, so no later code touches the dismissed dialog.
			pDialog = null;
			runOnUiThread(new Runnable() {
				public void run() {
					// A null placeDetails, such as after a failed fetch, falls to the generic
					// error alert at the end.
					if(placeDetails!=null){
						String status = placeDetails.getStatus();

						// check place details status
						// Check for all possible status
						if(status.equals("OK")){
                            // An OK status with no result fills no labels and shows no alert.
                            if (placeDetails.getResult() != null) {
                                String name = placeDetails.getResult().name;
                                String address = placeDetails.getResult().formatted_address;
                                String phone = placeDetails.getResult().formatted_phone_number;
                                // The coordinates are converted to text here. For example, 41.88
                                // becomes "41.88".
                                String latitude = Double.toString(placeDetails.getResult().geometry.location.lat);
                                String longitude = Double.toString(placeDetails.getResult().geometry.location.lng);

                                Log.d("Place ", name + address + phone + latitude + longitude);

                                // Displaying all the details in the view
                                // activity_single_place.xml
                                TextView lbl_name = (TextView) findViewById(R.id.name);
                                TextView lbl_address = (TextView) findViewById(R.id.address);
                                TextView lbl_phone = (TextView) findViewById(R.id.phone);
                                TextView lbl_latitude = (TextView) findViewById(R.id.text_view_latitude);
                                TextView lbl_longitude = (TextView) findViewById(R.id.text_view_longitude);

                                // Check for null data from google
                                // Sometimes place details might missing
                                // if a value is null display it as "Not present"
                                name = name == null ? "Not present" : name;
                                address = address == null ? "Not present" : address;
                                phone = phone == null ? "Not present" : phone;
                                latitude = latitude == null ? "Not present" : latitude;
                                longitude = longitude == null ? "Not present" : longitude;

                                // Each label is rendered as HTML, so the field name appears in
                                // bold before its value.
                                lbl_name.setText(Html.fromHtml("<b>Name:</b> " + name));
                                lbl_address.setText(Html.fromHtml("<b>Address:</b> " + address));
                                lbl_phone.setText(Html.fromHtml("<b>Phone:</b> " + phone));
                                lbl_latitude.setText(Html.fromHtml("<b>Latitude:</b> " + latitude));
                                lbl_longitude.setText(Html.fromHtml("<b>Longitude:</b> " + longitude));
                            }
                        }
						else if(status.equals("ZERO_RESULTS")){
                            // Only ZERO_RESULTS is reported as an empty search. The statuses after
                            // it each get their own error text.
                            UIHelper.showAlert(SinglePlaceActivity.this, "Near Places", "Sorry no place found.");
                        }
						else if(status.equals("UNKNOWN_ERROR")){
                            UIHelper.showAlert(SinglePlaceActivity.this, "Places Error", "Sorry unknown error occured.");
                        }
						else if(status.equals("OVER_QUERY_LIMIT")){
                            UIHelper.showAlert(SinglePlaceActivity.this, "Places Error", "Sorry query limit to google places is reached");
                        }
						else if(status.equals("REQUEST_DENIED")){
                            UIHelper.showAlert(SinglePlaceActivity.this, "Places Error", "Sorry error occured. Request is denied");
                        }
						else if(status.equals("INVALID_REQUEST")){
                            UIHelper.showAlert(SinglePlaceActivity.this, "Places Error", "Sorry error occured. Invalid Request");
                        }
						else{
                            // Any status not listed above gets the generic error text.
                            UIHelper.showAlert(SinglePlaceActivity.this, "Places Error", "Sorry error occured.");
                        }
					}else{
                        UIHelper.showAlert(SinglePlaceActivity.this, "Places Error", "Sorry error occured.");
                    }
				}
			});

		}

	}
}
