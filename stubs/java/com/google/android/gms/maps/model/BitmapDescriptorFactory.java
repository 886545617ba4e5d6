// Stand-in for Google Maps (play-services-maps)
// com.google.android.gms.maps.model.BitmapDescriptorFactory. The real library needs Google Play
// services, which Robolectric lacks; this stand-in replaces it wholly. Written from the app's
// callers: fromResource(int) only.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
