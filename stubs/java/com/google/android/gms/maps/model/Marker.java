// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.model.Marker.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Written from the app's callers: a marker that GoogleMap.addMarker puts on the stand-in
// map; it keeps its position, title, snippet and visibility, and reports showInfoWindow and
// remove to its map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean visible = true;

	/** Made by GoogleMap.addMarker from a copy of the options' values. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** The map asks the app's InfoWindowAdapter, if any, for the window's view. */
	public void showInfoWindow() {
		map.showInfoWindowOf(this);
	}

	public void remove() {
		map.removeMarker(this);
	}
}
