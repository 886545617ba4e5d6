// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.CameraUpdate.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. A camera move made by CameraUpdateFactory: it turns the map's current camera and view
// size into the new camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	interface Move {
		CameraPosition apply(CameraPosition current, int width, int height);
	}

	final Move move;

	CameraUpdate(Move move) {
		this.move = move;
	}
}
