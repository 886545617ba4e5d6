/*
 * List adapter for a customer's recent places. A missing row is inflated from
 * contact_place_layout, and every row, new or recycled, is given with its recent-place item,
 * position and this adapter to CustomerProfileActivity.getRecentPlaceView. That method fills the
 * row and returns the view the list shows.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brilator.orders.databeans.CustomerRecentsDataBean;

import java.util.List;

public class CustomerRecentPlacesAdapter extends ArrayAdapter<CustomerRecentsDataBean> {
	static Integer phoneNumberCount = 0;
	static Integer commonPlacesCount = 0;
	static Integer creditCardsCount = 0;
	
	List<CustomerRecentsDataBean> customerRecentPlaces;
	/**
	 * The activity that builds each recent-place row; it must be non-null before the list asks for
	 * rows.
	 */
	CustomerProfileActivity customerProfile = null;
	int position = 0, layoutPostion = 0;

	public CustomerRecentPlacesAdapter(Context context, List<CustomerRecentsDataBean> customerRecentPlaces, CustomerProfileActivity customerProfile,
			int resource, int position) {
		super(context, resource, customerRecentPlaces);
		this.customerRecentPlaces = customerRecentPlaces;
		this.customerProfile = customerProfile;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		CustomerRecentsDataBean recentPlace = getItem(position);
		System.out.println("inside getView().., pistion: " + position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_place_layout, null);
			// Recent places share the contact and place row layout; only the activity method that
			// fills the row differs.
			convertView = customerProfile.getRecentPlaceView(convertView, recentPlace, position, this);
		} else {
			convertView = customerProfile.getRecentPlaceView(convertView, recentPlace, position, this);
		}
		// Return the completed view to render on screen
		return convertView;
	}

}
