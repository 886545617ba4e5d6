// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.SupportMapFragment.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. An androidx Fragment (for <fragment android:name="com.google.android.gms.maps.SupportMapFragment">)
// whose view is an empty frame and whose getMapAsync hands over the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		map.view = view;
		return view;
	}

	/** The callback runs on the main thread once the caller's current work there is done. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
