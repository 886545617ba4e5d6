package com.brilator.orders.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brilator.orders.ui.CustomerProfileActivity;
import com.brilator.orders.ui.CustomerProfileListFragment;

/**
 * Pages of the customer profile: 0 contacts, 1 common places, 2 recent places, 3 credit cards.
 * Pages are made anew when the adapter is set again, so they read the reloaded lists.
 */
public class CustomerProfilePagerAdapter extends FragmentStatePagerAdapter {
	private final CustomerProfileActivity customerProfileActivity;

	public CustomerProfilePagerAdapter(FragmentManager fm, CustomerProfileActivity customerProfileActivity) {
		super(fm);
		this.customerProfileActivity = customerProfileActivity;
	}

	@Override
	public int getCount() {
		return AppManager.CUSTOMER_PROFILE_NUM_ITEMS;
	}

	@Override
	public Fragment getItem(int position) {
		return CustomerProfileListFragment.newInstance(position, customerProfileActivity);
	}
}
