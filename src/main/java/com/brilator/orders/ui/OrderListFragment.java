/*
 * A list fragment that shows one of three lists, chosen by its "num" argument: upcoming orders,
 * past orders, or payment history. Each list is taken from static AppManager fields when the
 * fragment is created and handed to its own adapter, together with the ManageOrderActivity given
 * to newInstance. Tapping a payment-history row requests that transaction's receipt from a web
 * service. The JSON reply is parsed with Gson into a receipt bean, and its fields are shown in a
 * centred popup with an Okay button that closes it.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.android.volley.VolleyError;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.app.WebService;
import com.brilator.orders.databeans.CCOFPaymentDetailDataBean;
import com.brilator.orders.databeans.CCOFPaymentReceiptDataBean;
import com.brilator.orders.databeans.ExistingOrder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends ListFragment {

    /**
     * These static lists are reassigned in onCreate to reference the AppManager lists, so every
     * instance shares them, and each instance sees whatever was assigned last.
     */
    public static List<ExistingOrder> upcomingOrders = new ArrayList<>();
    public static List<ExistingOrder> pastOrders = new ArrayList<>();
    public static List<CCOFPaymentDetailDataBean> paymentHistory = new ArrayList<>();
    /**
     * Static and overwritten by every newInstance call, so fragments created afterwards all get
     * the activity from the most recent call.
     */
    static ManageOrderActivity manageOrderActivity = null;
    /**
     * position holds the "num" argument and layoutId the row layout. onListItemClick combines the
     * two to recognise the payment-history list.
     */
    int position = 0;
    int layoutId = 0;
    UpcomingOrderViewAdapter orderViewAdapter = null;
    PastOrderViewAdapter pastOrderViewAdaptr = null;
    PaymentHisotryViewAdapter paymentHistoryViewAdapter = null;
    /**
     * Create a new instance of OrderListFragment, providing "num"
     * as an argument.
     */
    public static OrderListFragment newInstance(int num, ManageOrderActivity mngOrderActivity) {
        // The number goes into the fragment's arguments, where onCreate reads it back.
        OrderListFragment f = new OrderListFragment();
        manageOrderActivity = mngOrderActivity;
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Falls back to 1, the past-orders list, when no arguments were supplied.
            int intentParam = 1;
            if (getArguments() != null) {
                intentParam = getArguments().getInt("num");
            }
            position = intentParam;
            // 0 selects upcoming orders; 1 selects past orders. Any other value, such as 2,
            // selects payment history, which reuses past_orders_layout as its row layout.
            if (intentParam == 0){
                layoutId = R.layout.existing_orders_layout;
                upcomingOrders = AppManager.existingOrders;
                orderViewAdapter = new UpcomingOrderViewAdapter(
                        getActivity(), upcomingOrders, manageOrderActivity,layoutId, position);
                setListAdapter(orderViewAdapter);
            } else if (intentParam == 1){
                layoutId = R.layout.past_orders_layout;
                pastOrders = AppManager.pastOrders;
                pastOrderViewAdaptr = new PastOrderViewAdapter(
                        getActivity(), pastOrders, manageOrderActivity,layoutId, position);
                setListAdapter(pastOrderViewAdaptr);
            } else {
                layoutId = R.layout.past_orders_layout;
                paymentHistory = AppManager.CCOFPaymentHistory;
                paymentHistoryViewAdapter = new PaymentHisotryViewAdapter(
                        getActivity(), paymentHistory, manageOrderActivity,layoutId, position);
                setListAdapter(paymentHistoryViewAdapter);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, when getListView can return the inflated list, and it
        // hides the separators between rows.
        getListView().setDivider(null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getListView depends on this layout containing a ListView with the id android:list, as
        // ListFragment requires.
        return inflater.inflate(R.layout.fragment_pager_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("FragmentList", "Item clicked: " + id);
        // Past orders and payment history share a layout, so position != 1 narrows this to payment
        // history. For example, num 2 gives past_orders_layout with position 2, which triggers a
        // fetch. The clicked row index then selects the entry in paymentHistory.
        if(layoutId == R.layout.past_orders_layout && this.position != 1) {
            getPaymentReceiptDetails(paymentHistory.get(position).getTransactionId());
        }
    }

    /**
     * Sends the customer id as "cid" and the transaction id as "tid", with an auth header. The
     * result arrives through the listener.
     */
    void getPaymentReceiptDetails(String transactionID){
        try {
            WebService webService = new WebService(getContext());
            Map<String, String> params = new HashMap<String, String>();
            params.put("cid", AppManager.customerInfo.getCustomerId());
            params.put("tid", transactionID);
            final WebService.WebServiceInterface listener = new WebService.WebServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, String responseBody) {
                    try {
                        if (responseBody != null) {
                            Logger.i("getPaymentReceiptDetails", responseBody);
                            Gson gson = new Gson();
                            CCOFPaymentReceiptDataBean paymentReceipt = gson.fromJson(responseBody, CCOFPaymentReceiptDataBean.class);
                            Logger.i("Details of receipt", paymentReceipt.toString());
                            showPopupWindow(getContext(), paymentReceipt);
                        } else {
                            // With no body, the error's localized message is logged instead.
                            Logger.v("getPaymentReceiptDetails", error.getLocalizedMessage());
                        }
                    } catch (Exception e) {
                        // Any parse or display failure is logged, not rethrown, so a bad reply
                        // shows no popup.
                        Logger.v("getPaymentReceiptDetails", e);
                    }
                }
            };
            webService.getMethod("https://dispatch.taxi-service.example/AT/rest/mobile/app/customer/payment/details", params, AppManager.getAuthHeader("API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER"),listener, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * This method shows a payment receipt popup window.
     *
     * @param mContext
     */

    private void showPopupWindow(final Context mContext, CCOFPaymentReceiptDataBean paymentReceipt) {

        try {

            //Create a View object yourself through inflater
            final PopupWindow popupWindow = new PopupWindow(getContext());
            // This white background is replaced just before showing, further down.
            popupWindow.setBackgroundDrawable( new ColorDrawable(getResources().getColor(android.R.color.white)));
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.order_payment_receipt,
                    null);
            popupWindow.setContentView(layout);

            // Set content width and height
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Closes the popup window when touch outside of it - when looses focus
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
///region details
            ((TextView) layout.findViewById(R.id.txtViewTransactionId)).setText(paymentReceipt.getTransactionId());
            ((TextView) layout.findViewById(R.id.txtViewApprovalCode)).setText(paymentReceipt.getApprovalCode());
            ((TextView) layout.findViewById(R.id.txtViewName)).setText(paymentReceipt.getName());
            ((TextView) layout.findViewById(R.id.txtViewDate)).setText(paymentReceipt.getDate());
            ((TextView) layout.findViewById(R.id.txtViewOrderNum)).setText(paymentReceipt.getOrderNumber());
            ((TextView) layout.findViewById(R.id.txtViewAmount)).setText(paymentReceipt.getAmount());
            ((TextView) layout.findViewById(R.id.txtViewDriver)).setText(paymentReceipt.getDriver());
            ((TextView) layout.findViewById(R.id.txtViewCabNum)).setText(paymentReceipt.getCabNumber());
            ((TextView) layout.findViewById(R.id.txtViewPickupAddress)).setText(paymentReceipt.getPickupAddress());
            ((TextView) layout.findViewById(R.id.txtViewDropoffAddress)).setText(paymentReceipt.getDropoffAddress());
//endregion

///region add listeners
            Button button_okay = (Button) layout.findViewById(R.id.button_okay);
            // Dismisses only when the popup is still showing, so repeated taps do nothing extra.
            button_okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

            Button buttonSave = (Button) layout.findViewById(R.id.button_save);
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Removes the background drawable set at creation, just before the popup is shown.
            popupWindow.setBackgroundDrawable(null);
            // Show centered vertically
            popupWindow.showAtLocation(getListView(), Gravity.CENTER_VERTICAL, 0, 0);

        } catch (Exception e) {
            // Any failure while building or showing the popup is logged under "showPopupWindow",
            // and no popup appears.
            Log.e("showPopupWindow", e.toString());
        }

    }

}
