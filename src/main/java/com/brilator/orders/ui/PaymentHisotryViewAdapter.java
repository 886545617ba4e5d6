/*
 * Supplies the rows of a payment-history list from a list of payment detail beans. getView
 * inflates payment_history_view only when no recycled row is passed in. It then hands the row, the
 * item, the whole list, the position and this adapter to manageOrder.getPaymentHistoryView, whose
 * returned view is shown.
 */
package com.brilator.orders.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brilator.orders.databeans.CCOFPaymentDetailDataBean;

import java.util.List;

public class PaymentHisotryViewAdapter extends ArrayAdapter<CCOFPaymentDetailDataBean> {
	ManageOrderActivity manageOrder = null;
	List<CCOFPaymentDetailDataBean> paymentHistory;
	public PaymentHisotryViewAdapter(Context context, List<CCOFPaymentDetailDataBean> paymentHistory, ManageOrderActivity manageOrder, int res_id, int position) {
		super(context, res_id, paymentHistory);
		try {
			this.paymentHistory = paymentHistory;
			this.manageOrder = manageOrder;
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
			// The view starts as convertView, so if binding throws, the recycled row (or null) is
			// still returned.
			View view = convertView;
		try{			
			CCOFPaymentDetailDataBean Bean = getItem(position);
		    if(convertView == null) {
		        LayoutInflater inflater = LayoutInflater.from(getContext());
		        // A null parent means the layout's root parameters are not applied; the
		        // suppression on getView covers this lint warning.
		        view = inflater.inflate(R.layout.payment_history_view, null);
		        
		        view = manageOrder.getPaymentHistoryView(view, Bean, paymentHistory, position, this);
		    }
		    else {
		        view = manageOrder.getPaymentHistoryView(convertView, Bean, paymentHistory, position, this);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
        return view;

    }
}
