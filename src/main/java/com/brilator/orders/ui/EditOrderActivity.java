/*
 * Shows an existing order for editing and sends the changed order to the server. onResume loads
 * the shared order from AppManager into the views. The buttons go through onClick either to small
 * edit dialogs or to the pickup and dropoff selection screens, and each in-screen edit writes to
 * AppManager.editOrder and to its view together. The pickup time changes in two steps: a date
 * dialog stores the day in date, then a time dialog hands its result to setTime, which joins the
 * two and sets updatePickupDate. updateOrder turns the order into a URL-encoded parameter string
 * and sends it through MessageManager; the Callback passes the reply to updateOrderResponse, which
 * reports it and goes up to the parent screen on any non-empty reply that contains no error.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditOrderActivity extends AppCompatActivity implements View.OnClickListener {
    
    /**
     * Reads only the date part of the pickup text in showDatePickerDialog. It is a shared static
     * instance and uses the default locale.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Locale.US keeps the AM/PM markers in English, so text like "3:05 PM" parses whatever the
     * device locale is.
     */
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a", Locale.US);
    private final String TAG = "EditOrderActivity";

    TimePickerDialog timePicker = null;
    DatePickerDialog datePicker = null;
    /**
     * Is 1 while a time dialog is open and 0 otherwise. showTimePickerDialog checks it so that a
     * second tap does not stack another dialog.
     */
    int isTimePickerShowing = 0;
    /**
     * Becomes true once setTime stores a new time. prepareOrderParameters then converts the stored
     * 12-hour pickup text to the 24-hour form it sends.
     */
    boolean updatePickupDate = false;

    /**
     * Holds the day picked in the date dialog as yyyy-MM-dd until setTime joins it to the picked
     * time.
     */
    private String date = null;

    EditText editTextPickupDate = null;

    TextView textViewPickupAddress = null;
    TextView textViewPickupDate = null;

    TextView textViewSpecialInstructions = null;
    TextView textViewDropoffAddress = null;
    TextView textViewCallback = null;
    TextView textViewPinNumber = null;

    /**
     * Refreshed from AppManager.editOrder on every onResume. The edit handlers below write through
     * AppManager.editOrder.
     */
    Order editOrder = null;
    String dateTime = "";

    /**
     * Shown while an update request is pending and hidden first thing in updateOrderResponse.
     */
    ProgressDialog pDialog = null;

    EditText editTextAirline = null;
    EditText editTextFlightNumber = null;

    LinearLayout linearLayoutAirline = null;
    /**
     * These two rows are shown only for airport pickups; onResume hides them otherwise.
     */
    LinearLayout layoutAirline = null;
    LinearLayout layoutFlightNumber = null;

    /**
     * Built in fillAirlineList, which runs only for airport pickups. The text watcher checks it
     * for null, so other orders skip filtering.
     */
    ArrayAdapter<String> arrayAdapterAirline = null;
    ListView listViewAirlines = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        textViewPickupAddress = (TextView) findViewById(R.id.text_view_edit_pickup_address);
        textViewPickupDate = (TextView) findViewById(R.id.text_view_edit_pickup_date);
        textViewSpecialInstructions = (TextView) findViewById(R.id.text_view_edit_special_instructions);
        textViewDropoffAddress = (TextView) findViewById(R.id.text_view_edit_dropoff_address);
        textViewCallback = (TextView) findViewById(R.id.text_view_edit_callback_number);
        textViewPinNumber = (TextView) findViewById(R.id.text_view_pin);

        layoutAirline = (LinearLayout) findViewById(R.id.layout_airline);
        layoutFlightNumber = (LinearLayout) findViewById(R.id.layout_flight_number);

        linearLayoutAirline = (LinearLayout)findViewById(R.id.linear_layout_airline);
        listViewAirlines = (ListView)findViewById(R.id.list_view_airlines);

        editTextAirline = (EditText)findViewById(R.id.edit_text_airline);
        // These listeners use editTextFlightNumber, which is assigned further down in this method.
        // That works because they only run after onCreate returns.
        editTextAirline.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // On Next the list closes and focus jumps to the flight number. Returning false
                // leaves the IME's default action in place as well.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideAirlineList();
                    editTextFlightNumber.requestFocus();
                }
                return handled;
            }
        });
        editTextAirline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!editTextAirline.isFocusable()) {
                    hideAirlineList();
                }
            }
        });
        editTextAirline.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The filter runs on every change, focused or not, so the adapter matches the
                // field text even when the text was set from code.
                if (s != null && arrayAdapterAirline != null)
                    arrayAdapterAirline.getFilter().filter(s.toString());

                try {
                    // The list is shown only while the user types in this field. If the field is
                    // emptied, the list closes and the layout it covers comes back.
                    if (editTextAirline.isFocused() && arrayAdapterAirline != null) {
                        if (s.length() >= 1) {
                            showAirlineList();
                            arrayAdapterAirline.getFilter().filter(s);
                        } else if (s.length() == 0) {
                            hideAirlineList();
                        }
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listViewAirlines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focus leaves the airline field before setText. The watcher that setText fires
                // then finds the field unfocused and does not reopen the list that the next line
                // closes.
                editTextFlightNumber.requestFocus();
                // The cast depends on each row of R.layout.view_contacts_layout being a TextView.
                String val = ((TextView) view).getText().toString();
                editTextAirline.setText(val);
                hideAirlineList();
            }
        });
        editTextFlightNumber = (EditText)findViewById(R.id.edit_text_flight_number);
        editTextFlightNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // This expects a focused view, which is the flight number field while its own
                    // Done action runs.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return handled;
            }
        });

        ((Button) findViewById(R.id.button_edit_order_update)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_edit_pickup_address)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_edit_pickup_callback)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_edit_pickup_date)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_edit_pickup_dropoff_address)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_edit_pickup_special_instructions)).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the screen comes back, so the views are rebuilt from AppManager.editOrder
        // as it stands at that moment.
        AppManager.resetOrder();
        String pickupCityName = "";
        String dropoffCityName = "";
        editOrder = AppManager.editOrder;

        pickupCityName = AppManager.getTownName(editOrder.getPickupCity(), editOrder.getPickupState());
        // The first matching rule sets the pickup text. One of the three listed city codes shows
        // the location name only. A common-place or public-place id with both location and address
        // shows "location, address". Otherwise it shows the street plus the town name, or the
        // street alone when getTownName returns null.
        if ("1156".equals(editOrder.getPickupCity()) || "1179".equals(editOrder.getPickupCity()) || "1211".equals(editOrder.getPickupCity())) {
            textViewPickupAddress.setText(editOrder.getPickupLocation());
        } else if (!"".equals(editOrder.getPickupCommonPlaceId()) && !"".equals(editOrder.getPickupLocation()) && !"".equals(editOrder.getPickupAddress())) {
            textViewPickupAddress.setText(editOrder.getPickupLocation() + ", " + editOrder.getPickupAddress());
        } else if (!"".equals(editOrder.getPickupPublicPlaceId()) && !"".equals(editOrder.getPickupLocation()) && !"".equals(editOrder.getPickupAddress())) {
            textViewPickupAddress.setText(editOrder.getPickupLocation() + ", " + editOrder.getPickupAddress());
        } else if (pickupCityName != null) {
            textViewPickupAddress.setText(editOrder.getPickupStreet1() + ", " + pickupCityName);
        } else {
            textViewPickupAddress.setText(editOrder.getPickupStreet1());
        }

        // The raw date text stays only if it does not split into exactly a date and a time, or if
        // the time fails to parse as HH:mm:ss. For example, "15:05:00" becomes "3:05 PM".
        textViewPickupDate.setText(editOrder.getDate());

        String[] dateTime = editOrder.getDate().trim().split(" ");
        if (dateTime.length == 2) {
            try {
                String time = convertTimeFormat(dateTime[1].trim(), "HH:mm:ss", "h:mm a");
                textViewPickupDate.setText(dateTime[0].trim() + " " + time);
            } catch (ParseException e) {
            }
        }

        // An order with empty instructions, or with the literal text "null", leaves the view as it
        // was.
        if (!("null".equalsIgnoreCase(editOrder.getSpecialInstructions())) && !("".equals(editOrder.getSpecialInstructions())))
            textViewSpecialInstructions.setText(editOrder.getSpecialInstructions());

        dropoffCityName = AppManager.getTownName(editOrder.getDestinationCity(), editOrder.getDestinationState());
        // Same rule as for pickup, applied to the destination fields.
        if ("1156".equals(editOrder.getDestinationCity()) || "1179".equals(editOrder.getDestinationCity()) || "1211".equals(editOrder.getDestinationCity())) {
            textViewDropoffAddress.setText(editOrder.getDropoffLocation());
        } else if (!"".equals(editOrder.getDestCommonPlaceId()) && !"".equals(editOrder.getDropoffLocation()) && !"".equals(editOrder.getDropoffAddress())) {
            textViewDropoffAddress.setText(editOrder.getDropoffLocation() + ", " + editOrder.getDropoffAddress());
        } else if (!"".equals(editOrder.getDestinationPublicPlaceId()) && !"".equals(editOrder.getDropoffLocation()) && !"".equals(editOrder.getDropoffAddress())) {
            textViewDropoffAddress.setText(editOrder.getDropoffLocation() + ", " + editOrder.getDropoffAddress());
        } else if (dropoffCityName != null) {
            textViewDropoffAddress.setText(editOrder.getDestinationStreet1() + ", " + dropoffCityName);
        } else {
            textViewDropoffAddress.setText(editOrder.getDestinationStreet1());
        }

        textViewCallback.setText(editOrder.getCallbackNumber());

        // For orders that are not airport pickups, the airline fields are cleared.
        // prepareOrderParameters reads those fields only for airport pickups.
        if (editOrder.isAirportPickup()) {
            layoutAirline.setVisibility(View.VISIBLE);
            layoutFlightNumber.setVisibility(View.VISIBLE);
            editTextAirline.setText(editOrder.getAirline());
            editTextFlightNumber.setText(editOrder.getFlightNumber());
            fillAirlineList();
        } else {
            layoutAirline.setVisibility(View.GONE);
            layoutFlightNumber.setVisibility(View.GONE);
            editTextAirline.setText("");
            editTextFlightNumber.setText("");
        }

        // The PIN row appears only when the order has a non-empty PIN.
        if (!TextUtils.isEmpty(editOrder.getPinNumber())) {
            textViewPinNumber.setVisibility(View.VISIBLE);
            textViewPinNumber.setText("PIN Number: " + editOrder.getPinNumber());
        } else {
            textViewPinNumber.setVisibility(View.GONE);
            textViewPinNumber.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up goes to this activity's declared parent, the same target used by
                // showExistingOrders.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return true;
    }

    /**
     * Binds the list view to an adapter over AppManager.airlines. Any exception here is swallowed.
     */
    private void fillAirlineList() {
        try {
            List airlines = AppManager.airlines;
            arrayAdapterAirline = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, airlines);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Old row views are dropped before the new adapter is attached.
                    listViewAirlines.removeAllViewsInLayout();
                    listViewAirlines.setAdapter(arrayAdapterAirline);
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Opens the date dialog at the day currently shown. The text must have at least a date token
     * and one more token; otherwise the method returns with no dialog.
     */
    public void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        String pickupDate = ((TextView)findViewById(R.id.text_view_edit_pickup_date)).getText().toString().trim();
        String[] dateTime = pickupDate.split(" ");
        if (dateTime.length >= 2) {
            pickupDate = dateTime[0].trim();
        } else {
            return;
        }

        Date date = null;
        try {
            date = dateFormatter.parse(pickupDate);
        } catch(Exception e) {
            // A first token that does not parse as yyyy-MM-dd gives an alert instead of a dialog.
            UIHelper.showAlert(this, "Error:", "Invalid Date Format\nPlease enter date in format yyyy-MM-dd");
            return;
        }

        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(EditOrderActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0, so they are shifted, and month and day are
                // zero-padded. For example, month index 2 and day 7 give "-03-07".
                monthOfYear += 1;
                EditOrderActivity.this.date = "" + year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                // The time dialog opens next. Only setTime writes the pickup text, so a date
                // picked without a time never reaches the order.
                showTimePickerDialog();
            }
        }, year, month, day);
        datePicker.show();
    }

    /**
     * The time dialog starts from the time already shown, which is still the old time at this
     * point. Three tokens such as "<day> 3:05 PM" give "3:05 PM"; two tokens give the second token
     * alone.
     */
    public void showTimePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        String pickupDate = ((TextView)findViewById(R.id.text_view_edit_pickup_date)).getText().toString().trim();
        String[] dateTime = pickupDate.split(" ");

        String pickupTime = null;
        if (dateTime.length == 3) {
            pickupTime = dateTime[1].trim() + " " + dateTime[2].trim();
        } else if (dateTime.length == 2) {
            pickupTime = dateTime[1].trim();
        } else {
            return;
        }

        // Spaces are removed so that the next step can put exactly one space before the last two
        // characters. For example, "3:05 PM" becomes "3:05PM" and then "3:05 PM". A raw "15:00:00"
        // would become "15:00:0 0", fail to parse, and raise the alert.
        pickupTime = pickupTime.replaceAll("\\s","");

        Date time = null;
        try {
            // Re-insert the space before the AM/PM marker
            pickupTime = pickupTime.substring(0, pickupTime.length() - 2) + " " + pickupTime.substring(pickupTime.length() - 2);
            time = timeFormatter.parse(pickupTime);
        } catch(Exception e) {
            UIHelper.showAlert(this, "Error:", "Invalid Date Format\nPlease enter time in format h:mm a");
            return;
        }
        calendar.setTime(time);

        // The hour goes in as 0–23. Passing false opens the dialog in 12-hour mode.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        timePicker = new TimePickerDialog(EditOrderActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                String minuteString = "";
                if (minuteOfHour < 10)
                    minuteString = "0" + minuteOfHour;
                else
                    minuteString = minuteOfHour + "";

                String timeString = "";

                // Turns the 0–23 hour into a 12-hour label: 13 gives "01:mm PM", 12 gives "12:mm
                // PM", 0 gives "12:mm AM", and 9 gives "09:mm AM". Minutes below 10 are padded, so
                // 5 becomes "05".
                if (hourOfDay > 12) {
                    int tempHour = hourOfDay - 12;
                    timeString = (tempHour < 10 ? "0" + tempHour : "" + tempHour) + ":" + minuteString + " PM";
                } else if (hourOfDay == 12) {
                    timeString = "12" + ":" + minuteString + " PM";
                } else if (hourOfDay == 0) {
                    timeString = "12" + ":" + minuteString + " AM";
                } else if (hourOfDay < 12) {
                    timeString = (hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay) + ":" + minuteString + " AM";
                }

                setTime(timeString);
            }

        }, hour, minute, false);

        // This keeps a second time dialog from opening while one is up. The flag is cleared in
        // setTime and when the dialog closes, also without a time.
        timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isTimePickerShowing = 0;
            }
        });
        // The dialog is built on every call but shown only when none is open.
        if(isTimePickerShowing == 0) {
            timePicker.show();
            isTimePickerShowing = 1;
        }
    }

    /**
     * Clears the dialog guard, marks the pickup time as changed, and stores "<day> <time>" such as
     * "<day> 01:05 PM" in both the order and the view.
     */
    private void setTime(final String time) {
        isTimePickerShowing = 0;
        updatePickupDate = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In this class the method is reached only through onDateSet, so date already
                // holds the newly picked day.
                String dateTime = date + " " + time;
                AppManager.editOrder.setDate(dateTime);
                textViewPickupDate.setText(dateTime);
            }
        });
    }

    /**
     * Both patterns use Locale.US. A ParseException goes back to the caller, which then keeps the
     * unconverted text.
     */
    private String convertTimeFormat(String dateString, String inputFormat, String outputFormat) throws ParseException {
        Date date = new SimpleDateFormat(inputFormat, Locale.US).parse(dateString);
        return new SimpleDateFormat(outputFormat, Locale.US).format(date);
    }

    @Override
    public void onClick(View v) {
        // Every button registered in onCreate shares this one handler and is told apart by its
        // view id.
        switch (v.getId()) {
            case R.id.button_edit_order_update:
                updateOrder();
                break;
            case R.id.button_edit_pickup_address:
                editPickupAddress();
                break;
            case R.id.button_edit_pickup_callback:
                editCallBackNumber();
                break;
            case R.id.button_edit_pickup_date:
                showDatePickerDialog();
                break;
            case R.id.button_edit_pickup_dropoff_address:
                editDropoffAddress();
                break;
            case R.id.button_edit_pickup_special_instructions:
                editspecialInstructions();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back brings ManageOrderActivity to the front instead of the default finish.
        UIHelper.startActivityBringToFront(this, ManageOrderActivity.class);
    }

    /**
     * If encoding fails, the error is logged and orderParam stays null, so the method ends at the
     * failure toast instead of sending.
     */
    private void updateOrder() {
        String orderParam = null;
        try {
            orderParam = prepareOrderParameters();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Failed to update order, Error: "+e.getMessage());
        }

        if (orderParam != null && !"".equals(orderParam)) {
            pDialog = UIHelper.showProgressDialog(pDialog, true, EditOrderActivity.this, "Updating Order...");
            // Airport pickups go to a separate update call. Both calls return the server reply
            // through the same response handler.
            if(editOrder.isAirportPickup()) {
                MessageManager.updateAirportOrder(orderParam, AppManager.FLEET_ID, new Callback() {
                    @Override
                    public void onMessage(final String message) {
                        updateOrderResponse(message);
                    }
                });
            } else {
                MessageManager.updateOrder(orderParam, AppManager.FLEET_ID, new Callback() {
                    @Override
                    public void onMessage(final String message) {
                        updateOrderResponse(message);
                    }
                });
            }
        } else {
            displayMessage("Failed to Update order.");
        }
    }

    private void updateOrderResponse(final String message) {
        // The progress dialog closes whatever the reply is.
        UIHelper.hideProgress(pDialog);
        // Any reply containing "ERROR" counts as a failure. For "ERROR - BAD_WEATHER", the wording
        // depends on the immediate flag of AppManager.order; every other error gets a generic
        // alert.
        if (message.startsWith("ERROR-") || message.contains("ERROR")) {
            if(AppManager.order.isImmediate() && message.equals("ERROR - BAD_WEATHER")) {
                UIHelper.showAlert(EditOrderActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at your requested pickup time.");
            } else if(!AppManager.order.isImmediate() && message.equals("ERROR - BAD_WEATHER")) {
                UIHelper.showAlert(EditOrderActivity.this, "Error", "We apologize for the inconvenience but we do not have taxis available at this time.");
            } else {
                UIHelper.showAlert(EditOrderActivity.this, "Error", "Failed to Update order.");
            }
            Log.e(TAG, "Failed to Update order, Error Message: " + message);
        } else if (!"".equals(message)) {
            if ("UPDATED".equalsIgnoreCase(message)) {
                displayMessage("Order Updated.");
                showExistingOrders();
            } else {
                showExistingOrders();
            }
        }
    }

    /**
     * Builds a string of "&name=value" pairs, each value URL-encoded as UTF-8, so the result
     * begins with "&". The pickup part sends one of four groups, in priority order: airport
     * fields, common-place id, public-place id with loadPP, or street fields.
     */
    private String prepareOrderParameters() throws UnsupportedEncodingException {
        Order editOrder = this.editOrder;
        final StringBuilder orderParameters = new StringBuilder();

        orderParameters.append("&u=" + URLEncoder.encode(AppManager.APP_USER, "UTF-8"));
        orderParameters.append("&orderId=" + URLEncoder.encode(editOrder.getOrderId(), "UTF-8"));
        orderParameters.append("&confNumber=" + URLEncoder.encode(editOrder.getConfNumber(), "UTF-8"));
        orderParameters.append("&customerId=" + URLEncoder.encode(editOrder.getCustomerId(), "UTF-8"));
        orderParameters.append("&customerName=" + URLEncoder.encode(AppManager.customerInfo.getLastName(), "UTF-8"));

        if (editOrder.isAirportPickup()) {
            // The typed airline and flight number are first stored on the order, so the order
            // object matches what is sent.
            String airline = editTextAirline.getText().toString();
            String flightNumber = editTextFlightNumber.getText().toString();
            editOrder.setAirline(airline);
            editOrder.setFlightNumber(flightNumber);
            orderParameters.append("&publicPlaceId=" + URLEncoder.encode(editOrder.getPickupPublicPlaceId(), "UTF-8"));
            orderParameters.append("&ppSeq=" + URLEncoder.encode(editOrder.getPickupPlaceSequenceId(), "UTF-8"));
            orderParameters.append("&airline=" + URLEncoder.encode(editOrder.getAirline(), "UTF-8"));
            orderParameters.append("&flightNumber=" + URLEncoder.encode(editOrder.getFlightNumber(), "UTF-8"));
        } else if (!"".equals(editOrder.getPickupCommonPlaceId())) {
            orderParameters.append("&pcpid=" + URLEncoder.encode(editOrder.getPickupCommonPlaceId(), "UTF-8"));
        } else if (!"".equals(editOrder.getPickupPublicPlaceId())) {
            orderParameters.append("&ppid=" + URLEncoder.encode(editOrder.getPickupPublicPlaceId(), "UTF-8"));
            orderParameters.append("&loadPP=true");
        } else {
            orderParameters.append("&pickupState=" + URLEncoder.encode(editOrder.getPickupState(), "UTF-8"));
            orderParameters.append("&pickupCity=" + URLEncoder.encode(editOrder.getPickupCity(), "UTF-8"));
            orderParameters.append("&pickupStreet1=" + URLEncoder.encode(editOrder.getPickupStreet1(), "UTF-8"));
            orderParameters.append("&pickupStreet2=" + URLEncoder.encode(editOrder.getPickupStreet2(), "UTF-8"));
        }

        // The dropoff part sends one of three groups: common-place id, public-place id with
        // loadDestPP, or street fields.
        if (!"".equals(editOrder.getDestCommonPlaceId())) {
            orderParameters.append("&dcpid=" + URLEncoder.encode(editOrder.getDestCommonPlaceId(), "UTF-8"));
        } else if (!"".equals(editOrder.getDestinationPublicPlaceId())) {
            orderParameters.append("&dpid=" + URLEncoder.encode(editOrder.getDestinationPublicPlaceId(), "UTF-8"));
            orderParameters.append("&loadDestPP=true");
        } else {
            orderParameters.append("&dropoffState=" + URLEncoder.encode(editOrder.getDestinationState(), "UTF-8"));
            orderParameters.append("&dropoffCity=" + URLEncoder.encode(editOrder.getDestinationCity(), "UTF-8"));
            orderParameters.append("&dropoffStreet1=" + URLEncoder.encode(editOrder.getDestinationStreet1(), "UTF-8"));
            orderParameters.append("&dropoffStreet2=" + URLEncoder.encode(editOrder.getDestinationStreet2(), "UTF-8"));
        }

        // Unless the time was changed on this screen, the loaded date text is sent as is. After
        // setTime, "<day> 01:05 PM" becomes "<day> 13:05:00". If parsing fails, the stack trace is
        // printed and the unconverted text is sent.
        String editedDateTime = editOrder.getDate();
        if (updatePickupDate) {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                editedDateTime = outputFormat.format(new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US).parse(editOrder.getDate()))+"";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        orderParameters.append("&pickupDate=" + URLEncoder.encode(editedDateTime, "UTF-8")).
            append("&passengers=" + URLEncoder.encode(editOrder.getNumPassengers(), "UTF-8")).
            append("&callbackNumber=" + URLEncoder.encode(editOrder.getCallbackNumber(), "UTF-8")).
            append("&specialInstructions=" + URLEncoder.encode(editOrder.getSpecialInstructions(), "UTF-8"));

        // "Y" is rewritten to "1" on the order itself. Other values are sent unchanged, and this
        // value is not URL-encoded.
        if (editOrder.getLuggage().equals("Y"))
            editOrder.setLuggage("1");

        orderParameters.append("&checkinBags=" + editOrder.getLuggage());

        return orderParameters.toString();
    }

    /**
     * Exactly one of the two AppManager flags is true when the selection screen opens, marking
     * which end of the trip is being edited.
     */
    private void editPickupAddress() {
        AppManager.isEditPickup = true;
        AppManager.isEditDropoff = false;
        UIHelper.startActivityBringToFront(EditOrderActivity.this, SelectPickupActivity.class);
    }

    /**
     * Mirror of editPickupAddress, with the flags swapped.
     */
    private void editDropoffAddress() {
        AppManager.isEditDropoff = true;
        AppManager.isEditPickup = false;
        UIHelper.startActivityBringToFront(EditOrderActivity.this, SelectDropoffActivity.class);
    }

    private void showExistingOrders() {
        NavUtils.navigateUpFromSameTask(this);
    }

    /**
     * Prefills a phone-type field with the shown number. Pressing Ok with an empty field changes
     * nothing, so the number cannot be cleared here.
     */
    private void editCallBackNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit");
        builder.setMessage("CallBack Number");

        final EditText input = new EditText(this);
        input.setText(textViewCallback.getText());
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(input);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String callbackNumber = input.getText().toString();
                if (callbackNumber != null && callbackNumber.length() > 0)
                    updateCallBackNumber(callbackNumber);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Works like editCallBackNumber, with a multi-line text field. Empty input on Ok is ignored.
     */
    private void editspecialInstructions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit");
        builder.setMessage("Special Instructions");

        final EditText input = new EditText(this);
        input.setText(textViewSpecialInstructions.getText());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.setView(input);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String instructions = input.getText().toString();
                if (instructions != null && instructions.length() > 0)
                    updateSpecialInstructions(instructions);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Updates the order and the view together, so the screen shows what prepareOrderParameters
     * will send.
     */
    private void updateCallBackNumber(final String callbackNumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppManager.editOrder.setCallbackNumber(callbackNumber);
                textViewCallback.setText(callbackNumber);
            }
        });
    }

    /**
     * The list and linearLayoutAirline are always toggled opposite each other, so one takes the
     * other's place.
     */
    private void showAirlineList() {
        linearLayoutAirline.setVisibility(View.GONE);
        listViewAirlines.setVisibility(View.VISIBLE);
    }

    private void hideAirlineList() {
        linearLayoutAirline.setVisibility(View.VISIBLE);
        listViewAirlines.setVisibility(View.GONE);
    }

    private void updateSpecialInstructions(final String specialInstructions) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppManager.editOrder.setSpecialInstructions(specialInstructions);
                textViewSpecialInstructions.setText(specialInstructions);
            }
        });
    }

    /**
     * Inflates the custom toast layout on the UI thread, so it can be called from the update
     * Callback. Exceptions from posting are swallowed.
     */
    private void displayMessage(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    UIHelper.displayToast(message, EditOrderActivity.this, view);
                }
            });
        } catch (Exception e) {
        }
    }
}
