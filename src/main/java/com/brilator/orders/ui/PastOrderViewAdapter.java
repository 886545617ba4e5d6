/*
 * Binds past orders to list rows. getView reuses a recycled row or inflates the given layout, then
 * hands the row, its order, the position and this adapter to the owning ManageOrderActivity, which
 * fills it and returns the view that is shown.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brilator.orders.databeans.ExistingOrder;

import java.util.List;

/**
 * Row adapter of the past orders page; ManageOrderActivity.getPastOrderView fills each
 * row.
 */
public class PastOrderViewAdapter extends ArrayAdapter<ExistingOrder> {

	List<ExistingOrder> orders;
	ManageOrderActivity manageOrder = null;
	int layoutResId = 0;

	public PastOrderViewAdapter(Context context, List<ExistingOrder> orders, ManageOrderActivity manageOrder,
			int layoutResId, int position) {
		// The base adapter holds this same list, so getItem and getCount read from it.
		super(context, layoutResId, orders);
		this.orders = orders;
		this.manageOrder = manageOrder;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExistingOrder order = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
		}
		return manageOrder.getPastOrderView(convertView, order, position, this);
	}

}
