/*
 * List adapter for a customer's contacts. A missing row is inflated from contact_place_layout, and
 * every row, new or recycled, is passed with its contact, position and this adapter to
 * CustomerProfileActivity.getContactView. That method fills the row and returns the view that is
 * shown.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brilator.orders.databeans.CustomerContact;

import java.util.List;

public class CustomerContactsAdapter extends ArrayAdapter<CustomerContact> {
	
	List<CustomerContact> customerContacts;
	/**
	 * Row building is delegated to this activity, so it must be set before the list requests rows.
	 */
	CustomerProfileActivity customerProfile = null;

	public CustomerContactsAdapter(Context context, List<CustomerContact> contacts, CustomerProfileActivity customerProfile,
			int resource, int position) {
		super(context, resource, contacts);
		this.customerContacts = contacts;
		this.customerProfile = customerProfile;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		CustomerContact customerContact = getItem(position);
		System.out.println("inside getView().., pistion: " + position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_place_layout, null);
			// Passing this adapter lets the activity reach the adapter that owns the row while
			// filling it.
			convertView = customerProfile.getContactView(convertView, customerContact, position, this);
		} else {
			convertView = customerProfile.getContactView(convertView, customerContact, position, this);
		}
		// Return the completed view to render on screen
		return convertView;
	}

}
