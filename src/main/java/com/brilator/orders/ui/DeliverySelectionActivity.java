/*
 * Asks whether the order is for immediate or later delivery. Both buttons share one click handler
 * that dispatches on the view id. Either choice replaces AppManager.editOrder with a new Order and
 * sets the immediate flag on AppManager.order. "Now" then opens the grocery and food screen, and
 * "later" opens the pickup time screen first.
 */
package com.brilator.orders.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;

public class DeliverySelectionActivity extends AppCompatActivity implements View.OnClickListener{
	/** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        try{
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.activity_delivery_selection);
        	
			Button btnDeliveryNow = (Button) this.findViewById(R.id.button_delivery_now);
			btnDeliveryNow.setOnClickListener(this);
			Button btnDeliveryLater = (Button) this.findViewById(R.id.button_delivery_later);
			btnDeliveryLater.setOnClickListener(this);
        }catch (Exception e) {
        	Logger.v("onCreate", e);
		}
    }
    
    @Override
	public void onClick(View v) {
		try{
			// Clicks from any view other than the two buttons are ignored.
			switch(v.getId()){
				case R.id.button_delivery_now:
					showDeliveryScreen();
					break;
				case R.id.button_delivery_later:
					deliveryLater();
					break;
			}
		}catch (Exception e) {
			Logger.v("onClick", e);
		}
	}
    
    private void showDeliveryScreen() {
    	// Only editOrder is replaced. AppManager.order keeps its contents, and only its immediate
    	// flag is set here.
    	AppManager.editOrder = new Order();
		AppManager.order.setImmediate(true);
		UIHelper.startActivityBringToFront(DeliverySelectionActivity.this, GroceryAndFoodActivity.class);
	}
    
    private void deliveryLater(){
		AppManager.editOrder = new Order();
		// Marking the order as not immediate sends the user to pick a time before any items are
		// chosen.
		AppManager.order.setImmediate(false);
		UIHelper.startActivityBringToFront(DeliverySelectionActivity.this, PickupupTimeActivity.class);
		
	}
}
