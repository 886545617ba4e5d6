// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.model.Polyline.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. The app only declares a field of this type and never adds a line to the map.
package com.google.android.gms.maps.model;

public final class Polyline {

	private Polyline() {
	}
}
