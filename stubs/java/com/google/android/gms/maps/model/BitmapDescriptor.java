// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.model.BitmapDescriptor.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Written from the app's callers: a marker icon, here just the drawable resource it names.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
