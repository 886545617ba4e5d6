/*
 * Screen where the user picks grocery or food pickup, enters the name and number on the order plus
 * instructions, and then moves on to a business city search. The choices are written straight into
 * the delivery bean and cab type of the shared AppManager.order. AppManager.isbusinessPickup is
 * set before the next activity opens. The radio buttons and the continue button are all handled in
 * the single onClick switch.
 */
package com.brilator.orders.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.ui.helper.UIHelper;

public class GroceryAndFoodActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView nameOnOrder = null;
    private TextView orderNumber = null;

    private EditText etNameOnOrder = null;
    private EditText etOrderNumber = null;
    private EditText etOrderInstructions = null;

    private RadioButton rbGrocery = null;
    private RadioButton rbFood = null;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // An exception during setup, such as a view id missing from the layout, is logged with
        // Logger.v, and the activity stays open with the views bound so far.
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_grocery_and_food);

            rbGrocery = (RadioButton) findViewById(R.id.rb_grocery_pickup);
            rbFood = (RadioButton) findViewById(R.id.rb_food_pickup);

            rbGrocery.setOnClickListener(this);
            rbFood.setOnClickListener(this);

            ((Button) findViewById(R.id.button_residence)).setOnClickListener(this);
            ((Button) findViewById(R.id.button_business)).setOnClickListener(this);

            ((Button) findViewById(R.id.button_residence)).setVisibility(View.GONE);

            etNameOnOrder = (EditText)findViewById(R.id.txt_field_order_name);
            etOrderNumber = (EditText)findViewById(R.id.txt_field_order_num);
            etOrderInstructions = (EditText)findViewById(R.id.txt_field_special_instructions);

            // The radio-button cases in onClick rewrite these labels to match the chosen order
            // type.
            nameOnOrder = (TextView)findViewById(R.id.txt_view_name_on_order);
            orderNumber = (TextView)findViewById(R.id.txt_view_order_num);
        } catch (Exception ex) {
            Logger.v("onCreate", ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.button_residence:
                    showResidence();
                    break;
                case R.id.button_business:
                    // Continuing requires one of the two radio buttons to be checked; otherwise a
                    // custom toast is shown and nothing is saved.
                    if (!rbFood.isChecked() && !rbGrocery.isChecked()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View layout = getLayoutInflater().inflate(R.layout.toast_layout,
                                        (ViewGroup) findViewById(R.id.toast_layout_root));
                                UIHelper.displayToast("Please select delivery option to continue", GroceryAndFoodActivity.this, layout, Toast.LENGTH_SHORT);

                            }
                        });
                        return;
                    }

                    // Only the name is required: an empty name marks the field and stays on this
                    // screen, while the order number and instructions may be saved as empty
                    // strings.
                    if(etNameOnOrder.getText().toString().isEmpty()){
                        etNameOnOrder.setError("Please add name on order");


                    }else{
                        AppManager.order.getDeliveryBean().setNameOnOrder(etNameOnOrder.getText().toString());
                        AppManager.order.getDeliveryBean().setOrderNumber(etOrderNumber.getText().toString());
                        AppManager.order.getDeliveryBean().setPickupInstructions(etOrderInstructions.getText().toString());
                        showBusinessSearch();
                    }
                    break;
                case R.id.rb_grocery_pickup:
                    // Grocery sets the delivery bean's grocery flag and cab type "25", and the
                    // food case below clears the flag and uses "24", so the last radio button
                    // clicked decides both.
                    AppManager.order.getDeliveryBean().setGroceryDelivery(true);
                    AppManager.order.setCabType("25");
                    nameOnOrder.setText("Name on grocery order");
                    orderNumber.setText("Grocery order number, if you have one");
                    break;
                case R.id.rb_food_pickup:
                    AppManager.order.getDeliveryBean().setGroceryDelivery(false);
                    AppManager.order.setCabType("24");
                    nameOnOrder.setText("Name on food order");
                    orderNumber.setText("Food order number, if you have one");
                    break;
            }
        } catch (Exception ex) {
            // A failure such as a null AppManager.order is logged and the click has no further
            // effect.
            Logger.v("onClick", ex);
        }
    }


    private void showResidence() {
        // Marks the order as a residence pickup on AppManager before bringing SelectCityActivity
        // to the front.
        AppManager.isResidencePickup = true;
        UIHelper.startActivityBringToFront(GroceryAndFoodActivity.this, SelectCityActivity.class);
    }

    /**
     * Called only after the delivery bean has been filled in, so BusinessCityActivity opens with
     * the name, number and instructions already on AppManager.order.
     */
    private void showBusinessSearch() {
        AppManager.isbusinessPickup = true;
        UIHelper.startActivityBringToFront(GroceryAndFoodActivity.this, BusinessCityActivity.class);
    }
}
