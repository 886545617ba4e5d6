/*
 * Runs the customer's home screen. onCreate wires each button to this activity's onClick, adds a
 * payment-options button, and starts a Google Pay readiness check, push registration and a
 * recent-order lookup. onResume clears per-order state and reloads the customer's cards and
 * direct-billing accounts. Most data lives in static AppManager fields that this screen fills from
 * MessageManager callbacks and WebService completions, and that the screens it launches read.
 * Button handlers can therefore run before loads such as creditCardList, defaultCreditCard or
 * isGooglePayAvailable have finished. Payment choices go through a full-screen popup that sets
 * AppManager's payment-method flags before the next screen opens.
 */
package com.brilator.orders.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.GPSTracker;
import com.brilator.orders.app.Logger;
import com.brilator.orders.app.WebService;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.DBAccountsResponse;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener, this activity, serves the grocery, profile, orders, taxi-now, taxi-later,
 * manage-drivers and driving-with-us views, so adding a button means adding a case to onClick as
 * well as a setOnClickListener(this) call.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Static so that the static sendTokenToServer can build a WebService without an instance. It
     * holds the activity assigned in onCreate and is null until onCreate has run once.
     */
    private static Context context;
    LinearLayout main = null;
    /**
     * Shared by onResume, retrieveCustomerRecentOrders and the network callbacks. The current
     * value is passed to UIHelper.showProgressDialog and replaced by its return value, and each
     * callback hides whatever dialog the field holds when the reply arrives.
     */
    ProgressDialog pDialog = null;
    /**
     * Filled once in onCreate from Settings.Secure and only logged in the shown code.
     */
    String android_id = null;
    GPSTracker gps;
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Non-null once the payment popup has been shown at least once. onBackPressed checks it so
     * that Back closes an open popup instead of logging the user out.
     */
    private PopupWindow paymentMethodConfirmationPopup = null;
    private String TAG = "MainActivity : ";

    /**
     * Registered in onCreate for the "MESSAGE_FILTER" action. It reads the "message" extra of each
     * broadcast, and any exception is logged as a warning rather than thrown back to the system.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                intent.getStringExtra("message");
            } catch (Exception e) {
                Log.w(TAG, "messageReceiver.onReceive() - error message '"
                        + e.getMessage() + "'", e);
            }

        };
    };
    /**
     * Receiving push messages
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("message");
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());

            WakeLocker.release();
        }
    };

    /**
     * The order of steps matters. The main layout is looked up before makePaymentOptionForCustomer
     * inserts into it, and context is set before anything can call sendTokenToServer. The network
     * lookups at the end run asynchronously, so onCreate returns before their results arrive.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // A fresh activity instance always starts with a null field, so in practice the ID is read
        // on every onCreate.
        if (android_id == null) {
            android_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.v("-- Android-ID --", android_id);
        }

        // Makes this activity reachable from static code. It is replaced each time a new instance
        // is created.
        context = this;

        //Dismiss keyguard and keep screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        //Find View
        Button grocerButton = findViewById(R.id.button_grocery);
        grocerButton.setOnClickListener(this);

        // The flag is read only here, so a later change to isFoodAndGroceryDeliveryAvailable is
        // not reflected until the activity is created again.
        if (AppManager.isFoodAndGroceryDeliveryAvailable) {
            grocerButton.setVisibility(View.VISIBLE);
        } else {
            grocerButton.setVisibility(View.GONE);
        }

        Button buttonManageCustomerProfile = findViewById(R.id.button_manage_profile);
        //Set Listeners
        buttonManageCustomerProfile.setOnClickListener(this);

        //Find View
        Button buttonExistingOrders = findViewById(R.id.button_existing_orders);
        //Set Listeners
        buttonExistingOrders.setOnClickListener(this);

        Button button_taxi_now = findViewById(R.id.button_taxi_now);
        Button button_taxi_later = findViewById(R.id.button_taxi_later);
        button_taxi_now.setOnClickListener(this);
        button_taxi_later.setOnClickListener(this);

        // button to show Preferred Drivers. By Default, its set to hidden
        Button button_manageDrivers = findViewById(R.id.button_manage_drivers);
        button_manageDrivers.setVisibility(View.GONE);

        //Set Listeners
        button_manageDrivers.setOnClickListener(this);

        // Must be set before makePaymentOptionForCustomer runs, because that method adds its view
        // into main at index 1.
        main = findViewById(R.id.main_layout);

        // Returns at once. The result is written to AppManager.isGooglePayAvailable later by the
        // task listener, and showPaymentMethodConfirmationPopup reads whatever value the flag
        // holds when the popup opens.
        checkIfGooglePayAvailable();

        // show driver with us link
        TextView tvDrivingWithUs = findViewById(R.id.text_view_driving);
        tvDrivingWithUs.setOnClickListener(this);

        PackageInfo pInfo;
        try {
            // getPackageInfo on this app's own package name. The checked NameNotFoundException
            // must still be caught; if it is thrown, the version label keeps its layout text.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView textViewVersion = findViewById(R.id.edit_text_version);
            textViewVersion.setText("Version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Builds the "PAYMENT OPTIONS (MOBILE PAY)" button and inserts it into the main layout.
        makePaymentOptionForCustomer();

        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String address = info.getMacAddress();

        // Stored on AppManager so other classes can read the Wi-Fi MAC string without their own
        // WifiManager lookup.
        AppManager.macAddress = address;
        // Starts push registration with the configured sender ID; the registration result is
        // delivered outside this activity.
        GCMRegistrar.register(this, AppManager.SENDER_ID);
        startService(new Intent(this, RateDriverNotificationService.class));
        // If the customer has a recent order eligible for e-payment, a dialog points them to the
        // Payment Options button. Nothing is shown when no customer ID is set.
        findCustomerRecentOrdersForEPayment();
        // From here on, every broadcast with action "MESSAGE_FILTER" is delivered to
        // messageReceiver.
        registerReceiver(messageReceiver, new IntentFilter(
                "MESSAGE_FILTER"));
    }


    /**
     * Asks the Wallet API whether this device and user can pay with at least one card matching
     * baseConfigurationJson. Passing the activity to addOnCompleteListener scopes the listener to
     * it, so the Tasks API drops the listener when the activity stops.
     */
    private void checkIfGooglePayAvailable() {

        // Readiness is checked against the production wallet environment, not the test one.
        int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

        Wallet.WalletOptions walletOptions =
                new Wallet.WalletOptions.Builder().setEnvironment(environment).build();

        PaymentsClient paymentsClient = Wallet.getPaymentsClient(this,walletOptions);

        JSONObject isReadyToPayJson = baseConfigurationJson();
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
        Task<Boolean> task = paymentsClient.isReadyToPay(request);

        task.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            public void onComplete(Task<Boolean> task) {
                // The flag is true only when the task succeeded and returned TRUE. A failed task,
                // a false result or a null result all set it to false, so a previous true value is
                // overwritten.
                if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())){
                    AppManager.isGooglePayAvailable = true;
                } else {
                    AppManager.isGooglePayAvailable = false;
                }
            }
        });
    }

    /**
     * Produces the request body for isReadyToPay, shaped like
     * {"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[{card method}]}. A
     * JSONException is printed and swallowed, so the caller gets whatever keys were added before
     * the failure.
     */
    private static JSONObject baseConfigurationJson(){
        JSONObject baseConfig = new JSONObject();

        try {
            baseConfig.put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseConfig;
    }

    /**
     * Describes one CARD method accepting four networks and the two auth methods PAN_ONLY and
     * CRYPTOGRAM_3DS. It also requires a billing address in FULL format.
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        String[] supportedNetworks = {"VISA", "AMEX", "DISCOVER", "MASTERCARD"};
        String[] authMethods = {"PAN_ONLY", "CRYPTOGRAM_3DS"};
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");
        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", new JSONArray(authMethods));
        parameters.put("allowedCardNetworks", new JSONArray(supportedNetworks));
        parameters.put("billingAddressRequired", true);
        JSONObject billingAddressParameters = new JSONObject();
        billingAddressParameters.put("format", "FULL");
        parameters.put("billingAddressParameters", billingAddressParameters);
        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    /**
     * Extends the base card method with a tokenizationSpecification. The same JSONObject instance
     * is mutated and returned.
     */
    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", getTokenizationSpec());
        return cardPaymentMethod;
    }

    private static JSONObject getTokenizationSpec()  throws JSONException {
        // Uses double-brace initialisation: each anonymous JSONObject subclass fills itself in its
        // instance initialiser. A JSONException thrown by put there propagates out through this
        // method's throws clause. Because the method is static, the anonymous objects hold no
        // reference to an activity.
        return new JSONObject(){
            {
                put("type", "PAYMENT_GATEWAY");
                put("parameters", new JSONObject(){
                    {
                        put("gateway", "authorizenet");
                        put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
                    }
                });
            }
        };
    }

    /**
     * Runs every time the screen returns to the foreground. It discards any half-built order or
     * edit flags left by screens opened from here, then reloads cards. getDirectBillingAccounts
     * runs on every resume, including the branch that calls relogin.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppManager.showNote = false;
        AppManager.airportReturnRide = false;
        AppManager.setPickupAsDrop = false;
        AppManager.isEditDropoff = false;
        AppManager.isEditPickup = false;
        // editOrder gets a fresh Order, and resetOrder then clears AppManager's current order, so
        // Taxi Now, Taxi Later and delivery all start from an empty order.
        AppManager.editOrder = new Order();
        AppManager.resetOrder();

        String customerId = AppManager.customerInfo.getCustomerId();
        // A null or empty customer ID means no logged-in customer, so the login screen is opened
        // instead of loading cards.
        if (customerId != null && !"".equals(customerId)) {
            pDialog = UIHelper.showProgressDialog(pDialog, true, this,
                    "Please wait ...");
            loadCustomerCreditCardDetails();
        } else {
            relogin();
        }

        // After this, alertAPO is false on every resume whatever its earlier value.
        if (AppManager.alertAPO) {
            AppManager.alertAPO = false;
        }

        getDirectBillingAccounts();
    }

    /*
     * Sends the push token registration to the server
     */
    public static void sendTokenToServer(String url, String regId){
        // Posts to the given URL with the "?cabNumber=" suffix through a WebService built on the
        // static context, so the call needs onCreate to have run first. The completion callback
        // only inspects the response, and any exception there or while sending is logged as a
        // warning.
        try {
            WebService objWebService = new WebService(context);
            objWebService.postMethod(url, "?cabNumber=",
                    new WebService.WebServiceInterface() {

                        @Override
                        public void OnCompletion(VolleyError error,
                                                 String response) {
                            try {
                                TextUtils.isEmpty(response);
                            } catch (Exception e) {
                                Log.w("","sendTokenToServer() - OnCompletion() - error message '" + e.getMessage() + "'", e);
                            }
                        }
                    }, false, "", "", true);
        } catch (Exception e) {
            Log.w("","sendTokenToServer() - error message '" + e.getMessage() + "'", e);
        }
    }

    /**
     * Get Firebase Token
     *
     */
    private void getFirebaseToken(){
        // Asks Firebase for the instance ID asynchronously. A non-empty token is saved under the
        // "token" preference and then passed to sendTokenToServer.
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {

                            try {
                                // A failed task is logged with its exception and nothing is stored
                                // or sent.
                                if (!task.isSuccessful()) {
                                    Log.w("", "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                String token = task.getResult().getToken();
                                // TextUtils.isEmpty treats both null and "" as empty, so neither
                                // value is saved or sent.
                                if(!TextUtils.isEmpty(token)){
                                    UIHelper.setPreferencesValue(MainActivity.this, "token", token);
                                    sendTokenToServer("AppConstants.BSM_TOKEN", token);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "getFirebaseToken() - onComplete() - error message '"
                                        + e.getMessage() + "'", e);
                            }
                        }
                    });
        }catch(Exception e){
            Log.w(TAG,
                    "getFirebaseToken() - error message '" + e.getMessage() + "'",
                    e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back never just finishes this screen. It closes an open payment popup, and otherwise it
        // logs the customer out.
        if (paymentMethodConfirmationPopup != null
                && paymentMethodConfirmationPopup.isShowing()) {
            paymentMethodConfirmationPopup.dismiss();
        } else {
            logoutUser();
        }
    }

    @Override
    public void onClick(View view) {
        // Views not matched by any case are ignored.
        switch (view.getId()) {

            case R.id.button_manage_profile:
                //By Default, move to basic info tab
                AppManager.isCreditCardActivationRequired = false;
                showManageCustomerProfile();
                break;

            case R.id.button_existing_orders:
                orderScreen();
                break;

            case R.id.button_find_me:
                showMap();
                break;
            case R.id.button_taxi_now:
                showPickupsScreen();
                break;
            case R.id.button_taxi_later:
                taxiLater();
                break;
            case R.id.button_manage_drivers:
                managePreferredDriverScreen();
                break;

            case R.id.button_grocery:
                // The grocery button passes three checks in order: a card is registered, at least
                // one activated card was loaded, and the default card is not flagged "0". For
                // example, a customer whose cards all arrived with an inactive flag has an empty
                // creditCardList and is sent to the activate-card alert.
                if (AppManager.customerInfo.getHaveCCOFRegistered()) {
                    if (AppManager.creditCardList.size() == 0) {
                        showAlert(this, "Error!", "Please activate the credit card, You need the credit card to place the Delivery Order", "Activate Card Now", "Cancel");
                    } else {
                        if (AppManager.defaultCreditCard.getDefaultCard().equals("0")) {
                            UIHelper.showAlert(this, "Error!", "Please Mark the credit card as default");
                        } else {
                            deliverySelectionScreen();
                        }
                    }
                } else {
                    UIHelper.showAlert(this, "Error!", "You need the credit card to place the Delivery Order. You can add credit card in Profile.");
                }
                break;

            case R.id.text_view_driving:
                gotoDrivingWithUsLink();
                break;
        }
    }

    private void showPickupsScreen() {
        // Taxi Now and Taxi Later differ only in the immediate flag set on the shared order before
        // SelectPickupActivity opens.
        AppManager.editOrder = new Order();
        AppManager.order.setImmediate(true);
        UIHelper.startActivityBringToFront(this, SelectPickupActivity.class);
    }

    /**
     * Function to logout user Reset all the user related data
     * */
    private void logoutUser() {
        // The stored user is reset and auto-login is switched off before UIHelper.logout runs, so
        // both are already cleared when the logout flow starts.
        AppManager.resetUser();
        AppManager.tryAutoLogin = false;
        UIHelper.logout(this, true, false);
    }

    /**
     * Function to show Customer profile screen
     * */
    private void showManageCustomerProfile() {
        UIHelper.startActivityBringToFront(this, CustomerProfileActivity.class);
    }

    private void taxiLater() {
        AppManager.editOrder = new Order();
        // false marks the shared order as scheduled for later rather than immediate.
        AppManager.order.setImmediate(false);
        UIHelper.startActivityBringToFront(this, SelectPickupActivity.class);
    }


    /**
     * Function to show Manage Order Screen
     */

    private void orderScreen() {
        UIHelper.startActivityBringToFront(this, ManageOrderActivity.class);
    }

    /**
     * Function to show Manage Preferred Driver Screen
     *
     */

    private void managePreferredDriverScreen() {
        UIHelper.startActivityBringToFront(this, PreferredDriversListActivity.class);
    }

    /**
     * Function to show Delivery Selection Screen
     *
     */

    private void deliverySelectionScreen() {
        // The shared order is marked as a delivery before the delivery screen opens, which reads
        // it from AppManager.
        AppManager.order.setDeliveryOrder(true);
        UIHelper.startActivityBringToFront(this, DeliverySelectionActivity.class);
    }

    /**
     * Function to load the customer's credit card details
     *
     */

    private void loadCustomerCreditCardDetails() {
        // The lists and the default card are cleared before the request, so stale cards from an
        // earlier load or customer never survive. Until the callback arrives, button handlers see
        // empty lists and a blank default card.
        String customerId = AppManager.customerInfo.getCustomerId();
        AppManager.customerCreditsList.clear();
        AppManager.creditCardList.clear();
        AppManager.defaultCreditCard = new CustomerCreditCard();
        MessageManager.getCustomerCreditCardDetails(customerId,
                AppManager.FLEET_ID, new Callback() {
                    @Override
                    public void onMessage(String message) {
                        try {
                            String row, st[];
                            // A reply starting with "ERROR-" or consisting only of whitespace adds
                            // no cards. Otherwise the reply holds card records separated by "&&",
                            // each with "|"-separated fields. Every branch, including the catch,
                            // hides the progress dialog.
                            if (!message.startsWith("ERROR-")) {
                                if (!"".equals(message.trim())) {
                                    String creditCardList[] = message.split("&&");
                                    for (String creditCard : creditCardList) {

                                        row = creditCard.trim();
                                        // The pipe is escaped because split takes a regular
                                        // expression. String.split also drops trailing empty
                                        // strings, so a row ending in empty fields yields fewer
                                        // entries and can fall under the 16-field minimum below.
                                        st = row.split("\\|");
                                        if (st.length > 0) {
                                            // Rows need at least 16 fields (indices 0 to 15), or
                                            // they are skipped silently. Fields 0 to 7 are type,
                                            // name, number, expiry, CVV, first name, last name and
                                            // email; 8 to 12 are the address; 13 is the outside-US
                                            // flag; 14 and 15 are card and billing IDs. Field 16
                                            // is never read.
                                            if (st.length > 15) {

                                                CustomerCreditCard cc = new CustomerCreditCard();
                                                cc.setCardId(st[14].trim());
                                                cc.setCardBillingId(st[15]
                                                        .trim());
                                                cc.setCardType(st[0].trim());
                                                cc.setCardName(st[1].trim());
                                                cc.setCardNumber(st[2]
                                                        .trim());
                                                cc.setCardExpiry(st[3]
                                                        .trim());
                                                cc.setCardCVV(st[4].trim());
                                                cc.setCardFirstName(st[5]
                                                        .trim());
                                                cc.setCardLastName(st[6]
                                                        .trim());
                                                cc.setCardEmail(st[7].trim());
                                                String country = st[13]
                                                        .trim();
                                                // "F" keeps the US address from fields 8 to 12, and
                                                // "T" blanks all address fields. Any other value
                                                // sets neither the address nor the outside-US flag,
                                                // leaving the card's defaults.
                                                if (country.equals("F")) {
                                                    cc.setIsOutSideUS(false);
                                                    cc.setCardState(st[8]
                                                            .trim());
                                                    cc.setCardCity(st[9]
                                                            .trim());
                                                    cc.setCardAddress(st[10]
                                                            .trim());
                                                    cc.setCardAddress2(st[11]
                                                            .trim());
                                                    cc.setCardZip(st[12]
                                                            .trim());
                                                } else if (country.equals("T")) {
                                                    cc.setIsOutSideUS(true);
                                                    cc.setCardState("");
                                                    cc.setCardCity("");
                                                    cc.setCardAddress("");
                                                    cc.setCardAddress2("");
                                                    cc.setCardZip("");
                                                }
                                                // The later fields are optional and read only when
                                                // present. For example, an 18-field row sets the
                                                // default flag from field 17 but leaves expiry days,
                                                // activation and phone at their defaults.
                                                if (st.length > 17) {
                                                    cc.setDefaultCard(st[17]);
                                                }
                                                if (st.length > 18) {
                                                    try {
                                                        // A non-numeric expiry-days value is ignored and the
                                                        // card keeps its default day count.
                                                        cc.setCardExpiryDays(Integer.parseInt(st[18]));
                                                    } catch (Exception ex) {

                                                    }
                                                }
                                                if (st.length > 19) {
                                                    cc.setCardIsActivated(st[19]);
                                                }
                                                if (st.length > 20) {
                                                    cc.setPhoneNumber(st[20]);
                                                }
                                                // Only cards whose activation field is "TRUE" in any
                                                // case are kept, and each kept card goes into
                                                // creditCardList. The one flagged "1" becomes
                                                // defaultCreditCard, with a later "1" replacing an
                                                // earlier one, and every other kept card goes into
                                                // customerCreditsList.
                                                if(cc.getCardIsActivated().equalsIgnoreCase("TRUE")){
                                                    AppManager.creditCardList.add(cc);
                                                    if ("1".equals(cc.getDefaultCard())) {
                                                        AppManager.defaultCreditCard = cc;
                                                    } else {
                                                        //To Show Customer Card, non-office credit card
                                                        AppManager.customerCreditsList.add(cc);
                                                    }
                                                    // Set only when at least one activated card arrives.
                                                    // This code never sets it back to false.
                                                    AppManager.customerInfo.setHaveCCOFRegistered(true);
                                                }
                                            }
                                        }
                                    }
                                    // Expiry warnings are checked only after a non-empty,
                                    // non-error reply has been parsed.
                                    checkCreditCardExpiration();
                                    UIHelper.hideProgress(pDialog);
                                } else {
                                    UIHelper.hideProgress(pDialog);
                                }
                            } else {
                                UIHelper.hideProgress(pDialog);
                            }
                        } catch (Exception e) {
                            Log.v(TAG + "onMessage",
                                    e.getLocalizedMessage());
                            UIHelper.hideProgress(pDialog);
                        }

                    }
                });
    }

    /**
     * Runs at most once while showCreditCardExpiryAlert stays false after the first pass. It also
     * runs only if there is a non-default card or a default card with a non-empty ID.
     */
    private void checkCreditCardExpiration() {
        if (AppManager.showCreditCardExpiryAlert
                && (AppManager.customerCreditsList.size() > 0 || !"".equals(AppManager.defaultCreditCard.getCardId()))) {
            // Non-default cards are checked first and the default card last. Each warning is a
            // separate toast.
            for (CustomerCreditCard cc : AppManager.customerCreditsList) {
                checkExpiryDays(cc);
            }
            checkExpiryDays(AppManager.defaultCreditCard);

            // Clearing the flag stops later resumes from repeating the same expiry toasts until
            // something sets it again.
            AppManager.showCreditCardExpiryAlert = false;
        }
    }

    private void checkExpiryDays(CustomerCreditCard cc) {
        // -1 means expired. Any other value up to 30, except 0, gets an expiring warning, and 0 or
        // values above 30 show nothing. For example, 12 gives "Your credit card <number> is
        // expiring in 12 days." and 1 gives "... is expiring in 1 day.", since only values above 1
        // take the plural.
        if (cc.getCardExpiryDays() == -1) {
            String msg = "Your credit card " + cc.getCardNumber()
                    + " is expired.";
            displayMessage(msg);
        } else if (cc.getCardExpiryDays() <= 30 && cc.getCardExpiryDays() != 0) {
            StringBuilder msg = new StringBuilder("Your credit card "
                    + cc.getCardNumber() + " is expiring in "
                    + cc.getCardExpiryDays());
            if (cc.getCardExpiryDays() > 1) {
                msg.append(" days.");
            } else {
                msg.append(" day.");
            }

            displayMessage(msg.toString());

        }
    }

    /**
     * Posts to the UI thread because it can be reached from network callbacks. It inflates the
     * custom toast layout and hands it to UIHelper.displayToast, and any exception is swallowed
     * without logging.
     */
    private void displayMessage(final String message) {
        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    LayoutInflater inflater = getLayoutInflater();
                    // THIS WILL INFLATE OUR CUSTOM TOAST LAYOUT FILE
                    View layout = inflater.inflate(R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toast_layout_root));
                    UIHelper.displayToast(message, MainActivity.this, layout);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Function to get map using google maps and shows user current location
     * */
    private void showMap() {
        // Request code 2 must match the case in onRequestPermissionsResult, which calls findMe
        // once the permission is granted. If the permission is already held, findMe runs
        // immediately.
        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 2);
        } else {
            findMe();
        }
    }

    private void findMe() {
        // A new GPSTracker is built on every call and kept in the gps field.
        gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            Log.d("Your Location", "latitude:" + latitude + ", longitude: "
                    + longitude);
            // Marks the order as immediate before the map opens, like Taxi Now. PlacesMapActivity
            // receives the coordinates as the double extras "user_latitude" and "user_longitude".
            AppManager.order.setImmediate(true);
            Intent resultintent = new Intent(MainActivity.this,
                    PlacesMapActivity.class);
            resultintent.putExtra("user_latitude",
                    gps.getLatitude());
            resultintent.putExtra("user_longitude",
                    gps.getLongitude());
            startActivity(resultintent);
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("GPS Status");
            alertDialog
                    .setMessage("Could not get location information. Please enable Location Access.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the system location settings with request code 0. An
                                // exception, for example when no settings activity exists, is
                                // swallowed and the dialog simply closes.
                                startActivityForResult(
                                        new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        0);
                            } catch (Exception e) {
                            }
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Inflated from its own layout and inserted at index 1 of main, directly after the first
     * child, so the button's position depends on the children already in activity_main.
     */
    private void makePaymentOptionForCustomer() {
        LayoutInflater layoutInflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = layoutInflater.inflate(R.layout.make_payment_button_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 20 bottom margin is 20 px whatever the screen density.
        layoutParams.setMargins(0, 0, 0, 20);
        addView.setLayoutParams(layoutParams);
        LinearLayout view = addView.findViewById(R.id.button_make_payment);

        SpannableString spannableString = new SpannableString("PAYMENT OPTIONS\n(MOBILE PAY)");
        // Indices 0 to 15 cover exactly "PAYMENT OPTIONS", which is drawn at 1.5 times the size;
        // "(MOBILE PAY)" on the second line keeps normal size.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 15, 0);

        TextView tv = view.findViewById(R.id.payment_button);
        tv.setText(spannableString);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentMethodConfirmationPopup();
            }
        });
        main.addView(addView, 1);
    }

    /**
     * Function to get payment method (credit card, Google pay or Direct pay) based on user choice
     */

    private void showPaymentMethodConfirmationPopup() {

        try {
            // A new PopupWindow is built on every tap and stored in the field, so the field always
            // refers to the most recently shown popup. Being focusable and full screen, it takes
            // key events such as Back while open.
            paymentMethodConfirmationPopup = new PopupWindow(
                    MainActivity.this);
            paymentMethodConfirmationPopup
                    .setBackgroundDrawable(new ColorDrawable(getResources()
                            .getColor(android.R.color.white)));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout parent = (RelativeLayout) inflater.inflate(
                    R.layout.payment_method_confirmation_pop_up, null);

            paymentMethodConfirmationPopup.setContentView(parent);
            paymentMethodConfirmationPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            paymentMethodConfirmationPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            paymentMethodConfirmationPopup.setFocusable(true);
            paymentMethodConfirmationPopup.setOutsideTouchable(true);

            View button_google_pay  = parent
                    .findViewById(R.id.button_google_pay);
            Button button_credit_card  = parent
                    .findViewById(R.id.button_credit_card);
            Button button_direct_billing  = parent
                    .findViewById(R.id.button_direct_billing);
            TextView tvBalance = parent.findViewById(R.id.text_view_balance);
            tvBalance.setVisibility(View.GONE);

            // The Google Pay option stays visible only when the readiness check has already set
            // isGooglePayAvailable to true.
            if(!AppManager.isGooglePayAvailable){
                button_google_pay.setVisibility(View.GONE);
            }


            OnClickListener listener = new OnClickListener() {
                public void onClick(View v) {
                    try {
                        switch (v.getId()) {
                            case R.id.button_credit_card:
                                // Both payment-method flags are cleared before the card checks,
                                // because MakePaymentActivity reads them to decide how to charge.
                                // Without a registered card, the customer is sent to add one with
                                // an empty CustomerCreditCard and showNote set.
                                AppManager.isGooglePayPaymentMethod = false;
                                AppManager.isDirectBillingPaymentMethod = false;
                                //Check for Active Credit card and showAlert to do so
                                if (AppManager.customerInfo.getHaveCCOFRegistered()) {
                                    if (AppManager.creditCardList.size() == 0) {
                                        showAlert(MainActivity.this, "Error!",
                                                "Please activate the credit card",
                                                "Activate Card Now", "Cancel");
                                    } else {
                                        if (AppManager.defaultCreditCard.getDefaultCard().equals("0")) {
                                            UIHelper.showAlert(MainActivity.this, "Error!", "Please Mark the credit card as default");
                                        } else {
                                            UIHelper.startActivityBringToFront(MainActivity.this, MakePaymentActivity.class);
                                        }
                                    }
                                } else {
                                    AppManager.showNote = true;
                                    AppManager.isEditCreditCard = false;
                                    AppManager.creditCard = new CustomerCreditCard();
                                    UIHelper.startActivityBringToFront(MainActivity.this,
                                            AddCreditCardDetailsActivity.class);
                                }
                                // The popup is closed after the next screen has been requested, so
                                // it is gone when the user comes back.
                                if (paymentMethodConfirmationPopup != null
                                        && paymentMethodConfirmationPopup.isShowing()) {
                                    paymentMethodConfirmationPopup.dismiss();
                                }

                                break;
                            case R.id.button_google_pay:
                                AppManager.isGooglePayPaymentMethod = true;
                                AppManager.isDirectBillingPaymentMethod = false;
                                UIHelper.startActivityBringToFront(MainActivity.this, MakePaymentActivity.class);
                                if (paymentMethodConfirmationPopup != null
                                        && paymentMethodConfirmationPopup.isShowing()) {
                                    paymentMethodConfirmationPopup.dismiss();
                                }
                                break;
                            case R.id.button_direct_billing:
                                AppManager.isGooglePayPaymentMethod = false;
                                AppManager.isDirectBillingPaymentMethod = true;
                                // Unlike the card and Google Pay branches, this one leaves the
                                // popup open, and retrieveCustomerRecentOrders opens the payment
                                // screen on top of it.
                                retrieveCustomerRecentOrders();
                                break;
                        }
                    } catch (Exception e) {
                        Logger.v(TAG, e);
                    }

                }
            };
            button_google_pay.setOnClickListener(listener);
            button_credit_card.setOnClickListener(listener);
            button_direct_billing.setOnClickListener(listener);

            ImageButton button_cancel = parent
                    .findViewById(R.id.button_cancel);
            button_cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (paymentMethodConfirmationPopup != null
                            && paymentMethodConfirmationPopup.isShowing()) {
                        paymentMethodConfirmationPopup.dismiss();
                    }
                }
            });
            // Replaces the white background set above with null, so only the inflated layout's own
            // background is drawn.
            paymentMethodConfirmationPopup.setBackgroundDrawable(null);

            // Shown centred vertically with no offset, using the popup's own content view to reach
            // a window.
            paymentMethodConfirmationPopup.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);


        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Direct billing is offered only when the customer has a recent order. Any non-null, non-empty
     * reply that does not start with "ERROR" and is not "CONNECTION ERROR" counts as having one.
     * Nothing happens, not even a progress dialog, when no customer ID is set.
     */
    private void retrieveCustomerRecentOrders() {
        try {
            String customerId = AppManager.customerInfo.getCustomerId();
            if (customerId != null && !"".equals(customerId)) {
                pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Retrieving Recent Orders...");
                // Called from a click handler on the UI thread, so runOnUiThread runs the request
                // at once rather than queueing it.
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        // making http request to find customer recent orders
                        MessageManager.findCustomerRecentOrdersForEPayment(
                                customerId, AppManager.FLEET_ID,
                                new Callback() {
                                    @Override
                                    public void onMessage(String message) {
                                        try {
                                            if (message != null
                                                    && !message.startsWith("ERROR")
                                                    && !message.equals("CONNECTION ERROR")
                                                    && !message.isEmpty()) {
                                                // When no accounts are loaded yet,
                                                // getDirectBillingAccounts starts another
                                                // asynchronous fetch. MakePaymentActivity opens
                                                // straight away without waiting for it.
                                                if (AppManager.dbAccountsList.size() != 0) {
                                                    UIHelper.startActivityBringToFront(MainActivity.this, MakePaymentActivity.class);
                                                } else {
                                                    getDirectBillingAccounts();
                                                    UIHelper.startActivityBringToFront(MainActivity.this, MakePaymentActivity.class);
                                                }
                                            } else {
                                                // Both buttons of this alert only close it.
                                                showDirectBillingAlert(MainActivity.this, "Error!",
                                                        "We could not find any order, Corporate Pay can only be used when you have an order!", "OK", "Cancel");
                                            }
                                            // Hidden after either outcome so the progress dialog
                                            // never outlives the request.
                                            UIHelper.hideProgress(pDialog);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            UIHelper.hideProgress(pDialog);
                                        }
                                    }
                                });
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Function to get customer recent orders eligible for e-payment
     */

    private void findCustomerRecentOrdersForEPayment() {
        try {
            String customerId = AppManager.customerInfo.getCustomerId();
            if (customerId != null && !"".equals(customerId)) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        // making http request to find customer recent orders
                        MessageManager.findCustomerRecentOrdersForEPayment(
                                customerId, AppManager.FLEET_ID,
                                new Callback() {
                                    @Override
                                    public void onMessage(String message) {
                                        try {
                                            // Hides the shared progress dialog first, whichever
                                            // dialog the field holds when the reply arrives.
                                            UIHelper.hideProgress(pDialog);
                                            if (message != null
                                                    && !message.startsWith("ERROR")
                                                    && !message.equals("CONNECTION ERROR")
                                                    && !message.isEmpty()) {
                                                // The dialog points the customer to the Payment
                                                // Options button, and its Close button only cancels
                                                // it.
                                                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                                alertDialog.setTitle("Pay anytime during your ride by clicking");
                                                alertDialog.setMessage("Payment Options");

                                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                alertDialog.cancel();
                                                            }
                                                        });

                                                alertDialog.show();

                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            UIHelper.hideProgress(pDialog);
                                        }
                                    }
                                });
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Function to get direct billing accounts based on Fleet ID and Customer ID
     */

    private void getDirectBillingAccounts() {
        try {
            WebService objWebService = new WebService(MainActivity.this);

            // Builds the authorization header from the two named settings through
            // AppManager.getAuthHeader.
            String authHeader = AppManager.getAuthHeader("CORP_API_USER", "CORP_API_PASSWORD");
            Map<String, Object> postParams = new HashMap<String, Object>();
            // The map's toString form is parsed back into a JSONObject, whose parser accepts "="
            // between key and value. For example, {customerId=42, fleetId=7} becomes an object
            // with the keys customerId and fleetId.
            postParams.put("customerId", AppManager.customerInfo.getCustomerId());
            postParams.put("fleetId", AppManager.FLEET_ID);


            // Posts to the corporate approved-customers endpoint with the header built above. The
            // reply is handled in OnCompletion.
            objWebService.postJsonMethod("https://dispatch.taxicab.example/AT/rest/corp/fetch/filtered/approved/customers", new JSONObject(postParams.toString()), authHeader,
                    new WebService.WebServiceInterface() {

                        @Override
                        public void OnCompletion(VolleyError error,
                                                 String response) {

                            try {
                                Gson gson = new Gson();
                                // On a network error the message goes through showAlert, which
                                // shows nothing if getMessage is null or blank. Its "OK" button
                                // takes the customer to the profile's credit-card tab.
                                if (error != null) {
                                    showAlert(MainActivity.this, "Error!", error.getMessage(), "OK", "");
                                } else {

                                    // Gson maps the reply onto DBAccountsResponse, and its result
                                    // list replaces AppManager.dbAccountsList.
                                    // retrieveCustomerRecentOrders checks that list to decide
                                    // whether to fetch again.
                                    DBAccountsResponse accountsResponse = gson.fromJson(response, DBAccountsResponse.class);
                                    AppManager.dbAccountsList = accountsResponse.getResult();
                                    Logger.i("DB Accounts Response", AppManager.dbAccountsList.toString());
                                }
                            } catch (Exception e) {
                                Logger.v(TAG,e);
                                // Any parsing or logging failure, including a null reply that
                                // leaves accountsResponse null, ends here with a generic alert.
                                showAlert(MainActivity.this, "Error!", "Problem occurred while retrieving accounts", "OK", "");
                            }
                        }
                    }, true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Reads the customer id stored for push notifications
     */
    private String retrieveRecentGCMCustomer() {
        SharedPreferences sharedPreferences = getSharedPreferences("PushNotificationCustomerId",
                MODE_PRIVATE);
        // Returns "" instead of null when no customer ID has been stored under "customerId".
        return sharedPreferences.getString("customerId", null) != null ? sharedPreferences
                .getString("customerId", null) : "";
    }

    private void writeRecentGCMCustomer(String custId) {
        SharedPreferences sharedPreferences = getSharedPreferences("PushNotificationCustomerId",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("customerId", custId);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public void relogin() {
        // Finishing this activity keeps it off the back stack, so Back from the login screen does
        // not return to a home screen without a customer.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Handles only request code 2 from showMap. A denial or a cancelled request leaves the
        // screen as it is.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    findMe();
                }
            }
        }

    }

    /**
     * Function to show alert if Credit Cards are not registered
     */

    private void showAlert(Context context, String title, String message,
                           String positiveLabel, String negativeLabel) {

        // Shows nothing for a null or blank message. The positive button always opens the profile
        // on tab 3 with credit-card activation required, whatever its label, so callers passing
        // "OK" also land there.
        if (message != null && !"".equals(message.trim())) {

            // A blank label falls back to the card-activation wording, and a blank negative label
            // becomes "Cancel", so both buttons always appear.
            if (positiveLabel == null || "".equals(positiveLabel.trim())) {
                positiveLabel = "Activate Card Now";
            }

            if (negativeLabel == null || "".equals(negativeLabel.trim())) {
                negativeLabel = "Cancel";
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            // A blank title leaves the dialog without one instead of showing an empty title bar.
            if (title != null && !"".equals(title.trim())) {
                alertDialog.setTitle(title.trim());
            }

            alertDialog.setMessage(message.trim());

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveLabel,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            AppManager.isCreditCardActivationRequired = true;
                            AppManager.currentCustomerProfileTab = 3;
                            showManageCustomerProfile();
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeLabel,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();
                        }
                    });

            alertDialog.show();

        }
    }

    /**
     * Same input checks as showAlert, but both buttons only close the dialog. The blank-label
     * fallback is "Activate Card Now", even though pressing it only closes the dialog.
     */
    private void showDirectBillingAlert(Context context, String title, String message,
                           String positiveLabel, String negativeLabel) {

        if (message != null && !"".equals(message.trim())) {

            if (positiveLabel == null || "".equals(positiveLabel.trim())) {
                positiveLabel = "Activate Card Now";
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            if (title != null && !"".equals(title.trim())) {
                alertDialog.setTitle(title.trim());
            }

            alertDialog.setMessage(message.trim());

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveLabel,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();
                        }
                    });

            // Unlike showAlert, a blank negative label means the dialog has only one button.
            if (negativeLabel != null && !"".equals(negativeLabel.trim())) {
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeLabel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.cancel();
                            }
                        });
            }

            alertDialog.show();

        }
    }

    private void gotoDrivingWithUsLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Division "1" and division "2" each open their own driver-employment page, and any other
        // division ID opens the general page.
        if (AppManager.customerInfo.getCustomerDivisionId().equals("1")) {
            intent.setData(Uri.parse("https://www.taxicab.example/ATOnlineOrderWeb/driverEmploymentNorth.jsp"));
        } else if (AppManager.customerInfo.getCustomerDivisionId().equals("2")) {
            intent.setData(Uri.parse("https://www.taxicab.example/ATOnlineOrderWeb/driverEmploymentSouth.jsp"));
        } else {
            intent.setData(Uri.parse("https://www.taxicab.example/ATOnlineOrderWeb/main.htm"));
        }
        startActivity(intent);
    }
}
