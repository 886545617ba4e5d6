/*
 * Payment-method screen that records the chosen option on the shared AppManager.order and sends
 * the user to the next step. Each button in onClick sets the payment option, and some also set a
 * selected-option tag, before opening a summary, corporate-account or card screen. Mobile pay and
 * paying for someone go through nextView, which gathers the saved cards and then either shows a
 * picker dialog or chooses a card itself. verfiyCVV then chooses the next activity from the order
 * type and the payment option. Each time the screen comes back, onResume resets the corporate and
 * selected-option fields and shows either the delivery layout or the regular options.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.ui.helper.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class HowToPayActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    Button buttonCashPayment = null;
    Button buttonMobilePayment  = null;
    Button buttonPayingForSomeone  = null;
    Button buttonVoucherPayment  = null;

    Button buttonAddCC  = null;
    Button buttonSelectCC  = null;

    Spinner spinnerCustomerCreditCards = null;

    ListView creditCardListView = null;
    ArrayAdapter<String> adapter = null;

    /**
     * Set from cardIds when a row of the card dialog is tapped.
     */
    String selectedCardId = "";
    /**
     * Parallel to the labels in the card dialog: entry i holds the card id for row i. nextView
     * rebuilds it on every call.
     */
    List<String> cardIds = null;

    AlertDialog.Builder alertDialog = null;
    AlertDialog creditCardDialog = null;

    ScrollView scrollView = null;

    ProgressDialog pDialog = null;

    RelativeLayout layoutDelivery  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_pay);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        buttonCashPayment = (Button)findViewById(R.id.button_pay_in_taxi);
        buttonMobilePayment = (Button)findViewById(R.id.button_mobile_pay);
        buttonPayingForSomeone = (Button)findViewById(R.id.button_paying_for_someone);
        buttonVoucherPayment = (Button)findViewById(R.id.button_eticket_voucher);
        buttonAddCC = (Button) findViewById(R.id.button_add_cc);
        buttonSelectCC = (Button)findViewById(R.id.button_select_card);
        scrollView = (ScrollView)findViewById(R.id.scroll_view_payment_options);
        layoutDelivery = (RelativeLayout) findViewById(R.id.layout_delivery_payment);

        buttonCashPayment.setOnClickListener(this);
        buttonMobilePayment.setOnClickListener(this);
        buttonPayingForSomeone.setOnClickListener(this);
        buttonVoucherPayment.setOnClickListener(this);

        buttonAddCC.setOnClickListener(this);
        buttonSelectCC.setOnClickListener(this);

        ((Button)findViewById(R.id.button_add_credit_card)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_corporate_payment)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.button_google_pay)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_back)).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing these on every resume means that returning from a later step starts without the
        // corporate account or selected-option tag of the previous attempt.
        AppManager.order.setCorporateAccountId("");
        AppManager.order.setCorporateAccountNumber("");

        AppManager.order.setPaymentOptionSelected("");

        // Delivery orders see only layoutDelivery; all other orders see the full list of options
        // in scrollView.
        if (AppManager.order.isDeliveryOrder()) {
            scrollView.setVisibility(View.GONE);
            layoutDelivery.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            layoutDelivery.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        // Returning true makes the inflated home menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_nav_home) {
            UIHelper.startActivityBringToFront(HowToPayActivity.this, MainActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void EditCreditCardOnFile() {
        // Both card buttons come here; AppManager.isEditCreditCard is cleared before
        // AddCreditCardDetailsActivity opens.
        AppManager.isEditCreditCard = false;
        UIHelper.startActivityBringToFront(HowToPayActivity.this, AddCreditCardDetailsActivity.class);

    }

    public void backView() {
        super.onBackPressed();
    }

    /**
     * Builds the labels and ids in matching order: the default card first, tagged "  Default",
     * then every saved card with a non-empty id. Under mobile pay with two or more entries the
     * picker is shown. Otherwise, with no saved cards, the default card is used if it has an id,
     * or else an alert asks for a card and the view scrolls down. When saved cards exist, the
     * first saved card is used. For example, a default card plus one saved card under paying for
     * someone gives two entries, skips the dialog and uses the saved card.
     */
    private void nextView() {
        try {
            final List<String> creditCards = new ArrayList<>();
            cardIds = new ArrayList<>();
            if (AppManager.defaultCreditCard != null && !"".equals(AppManager.defaultCreditCard.getCardId())) {
                creditCards.add(AppManager.defaultCreditCard.getCardName() + "-" + AppManager.defaultCreditCard.getCardNumber() + "  Default");
                cardIds.add(AppManager.defaultCreditCard.getCardId());
            }
            // A null AppManager.customerCreditsList throws here and is caught below, leaving the
            // screen as it was.
            for (CustomerCreditCard cc : AppManager.customerCreditsList) {
                if (cc != null && !"".equals(cc.getCardId())) {
                    creditCards.add(cc.getCardName() + "-" + cc.getCardNumber());
                    cardIds.add(cc.getCardId());
                }
            }

            // The dialog appears only for mobile pay; with a single entry no choice is offered,
            // and the branches below pick the card.
            if (creditCards.size() > 1 && AppManager.PAYMENT_OPTION_MOBILE_PAY.equals(AppManager.order.getPaymentOption())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCreditCardSelection(creditCards);
                    }
                });

            } else if (AppManager.customerCreditsList.size() == 0) {
                if (AppManager.defaultCreditCard != null && !"".equals(AppManager.defaultCreditCard.getCardId())) {
                    verfiyCVV(AppManager.defaultCreditCard.getCardId(), false);
                } else {
                    UIHelper.showAlert(HowToPayActivity.this, "Add Credit Card", "Please add credit card as there is no card on file with this account.");
                    moveScollViewToBottom();
                }
            } else {
                verfiyCVV(AppManager.customerCreditsList.get(0).getCardId(), false);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Close only dismisses the dialog, while tapping a row calls onItemClick, which dismisses
     * creditCardDialog and continues with that card. Row 0 starts checked, and it is the default
     * card whenever one with an id exists.
     */
    private void showCreditCardSelection(List<String> creditCards) {
        alertDialog = new AlertDialog.Builder(HowToPayActivity.this);
        final View v = this.getLayoutInflater().inflate(R.layout.list_view_credit_cards_layout, null);
        alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog.setView(v);
        alertDialog.setTitle("Select Credit Card");
        creditCardListView = (ListView) v.findViewById(R.id.list_view_credit_cards);
        creditCardListView.setOnItemClickListener(this);
        adapter = new ArrayAdapter<>(
                HowToPayActivity.this, android.R.layout.simple_list_item_1, creditCards);
        creditCardListView.setAdapter(adapter);
        creditCardListView.setItemChecked(0, true);
        creditCardDialog = alertDialog.show();
    }

    /**
     * The order of checks matters. A delivery order stores the card and goes to
     * OrderSummaryActivity even under mobile pay. A non-delivery mobile-pay order stores the card
     * and opens MobilePayActivity. Any other option opens AddEmailActivity without storing the
     * card id.
     */
    private void verfiyCVV(String cardId, boolean isCVV) {
        if(AppManager.order.isDeliveryOrder()) {
            AppManager.order.setCreditCardId(cardId);
            UIHelper.startActivityBringToFront(HowToPayActivity.this, OrderSummaryActivity.class);
        } else if (AppManager.PAYMENT_OPTION_MOBILE_PAY.equals(AppManager.order.getPaymentOption())) {
            AppManager.order.setCreditCardId(cardId);
            UIHelper.startActivityBringToFront(HowToPayActivity.this, MobilePayActivity.class);
        } else {
            UIHelper.startActivityBringToFront(HowToPayActivity.this, AddEmailActivity.class);
        }
    }

    public static boolean isEmailValid(String email) {
        // The platform email pattern is compiled case-insensitively and must match the whole
        // string, not just part of it; a null email throws.
        return Pattern.compile(Patterns.EMAIL_ADDRESS.pattern(), Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    private void moveScollViewToBottom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The extra Handler post runs the scroll on a later pass of the main message loop
                // instead of inside the current one; scroll errors are ignored.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.scrollTo(0, scrollView.getBottom());
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        });
    }

    private void setErrorMessage(final EditText editText, final String eMsg, final boolean isRequestFocus) {
        try {
            // Moves the error display onto the UI thread, so callers on any thread can use it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIHelper.setErrorMessage(editText, eMsg, isRequestFocus);
                }
            });
        } catch (Exception ex) {

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_credit_card:
                EditCreditCardOnFile();
                break;
            case R.id.button_pay_in_taxi:
                AppManager.order.setPaymentOption(AppManager.PAYMENT_OPTION_PAY_IN_TAXI);
                // Pay in taxi, corporate payment and Google Pay all set
                // PAYMENT_OPTION_PAY_IN_TAXI, and only the selected-option tag ("PAY_IN_TAXI",
                // "CORPORATE_PAY", "GOOGLE_PAY") tells them apart.
                AppManager.order.setPaymentOptionSelected("PAY_IN_TAXI");
                UIHelper.startActivityBringToFront(HowToPayActivity.this, OrderSummaryActivity.class);
                break;
            case R.id.button_mobile_pay:
                AppManager.order.setPaymentOption(AppManager.PAYMENT_OPTION_MOBILE_PAY);
                nextView();
                break;
            case R.id.button_paying_for_someone:
                AppManager.order.setPaymentOption(AppManager.PAYMENT_OPTION_PAYING_FOR_SOMEONE_ELSE);
                nextView();
                break;
            case R.id.button_eticket_voucher:
                AppManager.order.setPaymentOption(AppManager.PAYMENT_OPTION_E_TICKET);
                UIHelper.startActivityBringToFront(HowToPayActivity.this, ValidateCorporateAccountActivity.class);
                break;
            case R.id.button_add_cc:
                EditCreditCardOnFile();
                break;
            case R.id.button_select_card:
                // Selecting a card forces mobile pay, so nextView can offer the picker when there
                // are several cards.
                AppManager.order.setPaymentOption(AppManager.PAYMENT_OPTION_MOBILE_PAY);
                nextView();
                break;
            case R.id.button_back:
                backView();
                break;

            case R.id.button_corporate_payment:
                AppManager.order.setPaymentOption(AppManager.PAYMENT_OPTION_PAY_IN_TAXI);
                AppManager.order.setPaymentOptionSelected("CORPORATE_PAY");
                UIHelper.startActivityBringToFront(HowToPayActivity.this, ValidateCorporateAccountActivity.class);
                break;

            case R.id.button_google_pay:
                AppManager.order.setPaymentOption(AppManager.PAYMENT_OPTION_PAY_IN_TAXI);
                UIHelper.startActivityBringToFront(HowToPayActivity.this, OrderSummaryActivity.class);
                AppManager.order.setPaymentOptionSelected("GOOGLE_PAY");

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes cardIds because nextView filled both lists in the same order; the
        // chosen card is then routed through verfiyCVV just like a card chosen automatically.
        selectedCardId = cardIds.get(position);
        creditCardDialog.dismiss();
        verfiyCVV(selectedCardId, false);
    }
}
