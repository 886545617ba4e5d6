/*
 * List adapter for a customer's credit cards. Rows use credit_card_layout rather than the contact
 * and place row layout. Each row, new or recycled, is passed with its card, position and this
 * adapter to CustomerProfileActivity.getCreditCardView, which fills it and returns the view to
 * display.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brilator.orders.databeans.CustomerCreditCard;

import java.util.List;

public class CustomerCreditCardsAdapter extends ArrayAdapter<CustomerCreditCard> {
	static Integer phoneNumberCount = 0;
	static Integer commonPlacesCount = 0;
	static Integer creditCardsCount = 0;
	
	List<CustomerCreditCard> customerCreditCards;
	/**
	 * The activity that builds each card row; it must be set before getView is first called.
	 */
	CustomerProfileActivity customerProfile = null;
	int position = 0, layoutPostion = 0;

	public CustomerCreditCardsAdapter(Context context, List<CustomerCreditCard> customerCreditCards, CustomerProfileActivity customerProfile,
			int resource, int position) {
		super(context, resource, customerCreditCards);
		this.customerCreditCards = customerCreditCards;
		this.customerProfile = customerProfile;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		CustomerCreditCard creditCard = getItem(position);
		System.out.println("inside getView().., pistion: " + position);
		
		if (convertView == null) {
			// Only a missing row is inflated. A recycled row already has the card layout and is
			// simply refilled by the activity.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.credit_card_layout, null);
			convertView = customerProfile.getCreditCardView(convertView, creditCard, position, this);
		} else {
			convertView = customerProfile.getCreditCardView(convertView, creditCard, position, this);
		}
		// Return the completed view to render on screen
		return convertView;
	}

}
