// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.UiSettings.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Written from the app's callers: the three switches it sets, kept as they were set.
package com.google.android.gms.maps;

public final class UiSettings {

	boolean myLocationButtonEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean tiltGesturesEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}
}
