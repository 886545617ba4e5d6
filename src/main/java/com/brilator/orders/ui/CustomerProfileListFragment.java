/*
 * One page of the customer profile pager. newInstance stores the page number in the fragment's
 * arguments, and onCreate reads it back to choose which customer list to show and which adapter to
 * install. The contacts, common places and recent places pages point their static list fields at
 * the matching AppManager lists. The credit-card page builds a fresh list with the default card
 * first. Every adapter hands row drawing back to CustomerProfileActivity.
 */
package com.brilator.orders.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CustomerCommonPlaceDataBean;
import com.brilator.orders.databeans.CustomerContact;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.CustomerRecentsDataBean;

import java.util.ArrayList;
import java.util.List;

public class CustomerProfileListFragment extends ListFragment
{
	/**
	 * These lists are static, so all pages and instances share them; each onCreate reassigns only
	 * the one its page uses.
	 */
	public static List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();
	public static List<CustomerCommonPlaceDataBean> customerCommonPlaces = new ArrayList<CustomerCommonPlaceDataBean>();
	public static List<CustomerRecentsDataBean> customerRecentPlaces = new ArrayList<CustomerRecentsDataBean>();
	public static List<CustomerCreditCard> customerCreditCards = new ArrayList<CustomerCreditCard>();
	int position = 0;
		
	CustomerProfileActivity customerProfileActivity = null;
	public static CustomerProfileListFragment newInstance(int num, CustomerProfileActivity customerProfileActivity) {
		CustomerProfileListFragment f = new CustomerProfileListFragment();
		// This reference is replaced in onCreate by getActivity(), so the arguments bundle is what
		// actually decides the page.
		f.customerProfileActivity = customerProfileActivity;
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
        
		return f;
	}
	CustomerContactsAdapter customerAdapter = null;
	CustomerCommonPlacesAdapter customerPlacesAdapter = null;
	CustomerRecentPlacesAdapter customerRecentPlacesAdapter = null;
	CustomerCreditCardsAdapter customerCreditCardsAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A page restored after the screen is made anew (e.g. turned) belongs to the new screen.
		customerProfileActivity = (CustomerProfileActivity) getActivity();
		// Which list this page shows: 0 contacts, 1 common places, 2 recent places, otherwise credit cards
		int index = getArguments() != null ? getArguments().getInt("num") : 1;
		position = index;
		if(index == 0) {
			customerContacts = AppManager.customerContacts;
			customerAdapter = new CustomerContactsAdapter(getActivity(), customerContacts, customerProfileActivity, 
					R.layout.contact_place_layout, position);
			
			setListAdapter(customerAdapter);
			
		} else if(index == 1) {
			customerCommonPlaces = AppManager.customerCommonPlaces;
			customerPlacesAdapter = new CustomerCommonPlacesAdapter(getActivity(), customerCommonPlaces, customerProfileActivity, 
					R.layout.contact_place_layout, position);
			
			setListAdapter(customerPlacesAdapter);
		} else if(index == 2) {
			customerRecentPlaces = AppManager.customerRecentsList;
			customerRecentPlacesAdapter = new CustomerRecentPlacesAdapter(getActivity(), customerRecentPlaces, customerProfileActivity, 
					R.layout.contact_place_layout, position);
			
			setListAdapter(customerRecentPlacesAdapter);
		} else {
			// A new list is built on each create, so the default card is never added twice. For
			// example, default card A with saved cards [B, C] gives [A, B, C].
			customerCreditCards = new ArrayList<CustomerCreditCard>();
			
			// The default card is left out when it is null or its card id is the empty string.
			if(AppManager.defaultCreditCard != null && !"".equals(AppManager.defaultCreditCard.getCardId()))
				customerCreditCards.add(AppManager.defaultCreditCard);
			
			customerCreditCards.addAll(AppManager.customerCreditsList);
			
			customerCreditCardsAdapter = new CustomerCreditCardsAdapter(getActivity(), customerCreditCards, customerProfileActivity, 
					R.layout.credit_card_layout, position);
			
			setListAdapter(customerCreditCardsAdapter);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// Dividers are removed here because the list view exists only after onCreateView has
		// returned.
		getListView().setDivider(null); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ListFragment needs this custom layout to hold a ListView with the id android.R.id.list,
		// or getListView will fail.
		return inflater.inflate(R.layout.fragment_pager_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Taps are only logged; any row actions come from the views built by the activity.
	 */
	@Override public void onListItemClick(ListView l, View v, int position, long id){
		Log.i("FragmentList", "Item clicked: " + id);
	}
}
