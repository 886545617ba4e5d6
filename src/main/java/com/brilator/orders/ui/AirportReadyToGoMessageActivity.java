/*
 * Shows a ready-to-go message for an airport pickup with a checked-in-bag checkbox, then continues
 * to drop-off selection. On resume the box is checked when the order's luggage flag is "Y". The OK
 * button writes the box back as "Y" or "" before opening SelectDropoffActivity, and Back returns
 * to the previous screen.
 */
package com.brilator.orders.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.ui.helper.UIHelper;

  public class AirportReadyToGoMessageActivity extends AppCompatActivity implements View.OnClickListener {
  	
  	CheckBox checkinBag = null;
  	
  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_airport_ready_to_go_message);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
  		
  		((Button)findViewById(R.id.button_ok_ready_to_go)).setOnClickListener(this);
  		((Button)findViewById(R.id.button_back)).setOnClickListener(this);
  		checkinBag = (CheckBox) findViewById(R.id.check_box_bag_check_in);
  	}
  	
  	@Override
  	protected void onResume() {
  		super.onResume();
  		// This only ever checks the box; a flag other than "Y" leaves the box in whatever state it
  		// already has.
  		if(AppManager.order.getLuggage().equals("Y")) {
  			checkinBag.setChecked(true);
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
  		// Handle item selection
  		switch (item.getItemId()) {
          // The action-bar up arrow goes to the parent activity declared for this one, rather than
          // simply back.
          case android.R.id.home:
        	    NavUtils.navigateUpFromSameTask(this);
        	    return true;
  		case R.id.item_nav_home:
  			UIHelper.startActivityBringToFront(this, MainActivity.class);
  			return true;
  		default:
  			return super.onOptionsItemSelected(item);
  		}
  	}


  	@Override
  	public void onClick(View v) {
  		// Both buttons share this listener, so their ids pick the action.
  		int buttonId = v.getId();
  		switch (buttonId) {
  		case R.id.button_back:
  			moveToPreviousScreen();
  			break;
  		case R.id.button_ok_ready_to_go:
  			showDropOffScreen();
  			break;
  		default:
  			break;
  		}
  	}
  	
  	private void showDropOffScreen() {
  		// An unchecked box clears an earlier "Y".
  		if(checkinBag.isChecked()){
  			AppManager.order.setLuggage("Y");
  		} else {
  			AppManager.order.setLuggage("");
  		}

  		UIHelper.startActivityBringToFront(this, SelectDropoffActivity.class);
  	}
  	
  	private void moveToPreviousScreen() {
  		super.onBackPressed();
  	}
  }
