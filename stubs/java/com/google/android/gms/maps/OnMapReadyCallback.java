// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.OnMapReadyCallback.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Called by SupportMapFragment/MapFragment.getMapAsync with the stand-in GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
