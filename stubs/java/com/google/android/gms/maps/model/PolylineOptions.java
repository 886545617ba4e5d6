// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.model.PolylineOptions.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. The app only creates one (new PolylineOptions()) and never fills or draws it.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

	public PolylineOptions() {
	}
}
