/*
 * List adapter for a customer's common places. Each row is inflated from contact_place_layout when
 * no recycled row is given. The row, its item, its position and this adapter are then handed to
 * CustomerProfileActivity.getCommonPlaceView, which fills the row and returns the view to show.
 * All row content and behaviour therefore live in the activity.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brilator.orders.databeans.CustomerCommonPlaceDataBean;

import java.util.List;

public class CustomerCommonPlacesAdapter extends ArrayAdapter<CustomerCommonPlaceDataBean> {
	static Integer phoneNumberCount = 0;
	static Integer commonPlacesCount = 0;
	static Integer creditCardsCount = 0;
	
	List<CustomerCommonPlaceDataBean> customerCommonPlaces;
	/**
	 * The activity that builds every row; it must be set before the list asks for its first row.
	 */
	CustomerProfileActivity customerProfile = null;
	int position = 0, layoutPostion = 0;

	public CustomerCommonPlacesAdapter(Context context, List<CustomerCommonPlaceDataBean> customerPlaces, CustomerProfileActivity customerProfile,
			int resource, int position) {
		super(context, resource, customerPlaces);
		this.customerCommonPlaces = customerPlaces;
		this.customerProfile = customerProfile;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		CustomerCommonPlaceDataBean commonPlace = getItem(position);
		System.out.println("inside getView().., pistion: " + position);
		
		if (convertView == null) {
			// The row is inflated with no parent, and the activity fills it straight away;
			// recycled rows skip inflation and are only refilled.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_place_layout, null);
			convertView = customerProfile.getCommonPlaceView(convertView, commonPlace, position, this);
		} else {
			convertView = customerProfile.getCommonPlaceView(convertView, commonPlace, position, this);
		}
		// Return the completed view to render on screen
		return convertView;
	}

}
