// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.CameraUpdateFactory.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Written from the app's callers: newCameraPosition, newLatLngZoom and newLatLngBounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return cameraPosition;
			}
		});
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition.Builder().target(latLng).zoom(zoom).build();
			}
		});
	}

	/**
	 * Centres the box and picks the largest zoom at which it fits the map's view less the padding
	 * (in pixels) on each side. A view not laid out yet counts as one pixel, so the zoom drops to
	 * the smallest one.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate(new CameraUpdate.Move() {
			@Override
			public CameraPosition apply(CameraPosition current, int width, int height) {
				double west = Projection.worldX(bounds.southwest.longitude, 0);
				double east = Projection.worldX(bounds.northeast.longitude, 0);
				double south = Projection.worldY(bounds.southwest.latitude, 0);
				double north = Projection.worldY(bounds.northeast.latitude, 0);
				LatLng center = Projection.fromWorld((west + east) / 2, (south + north) / 2, 0);
				double usableWidth = Math.max(1, width - 2 * padding);
				double usableHeight = Math.max(1, height - 2 * padding);
				double spanX = east - west;
				double spanY = south - north;
				double zoom = GoogleMap.MAX_ZOOM;
				if (spanX > 0)
					zoom = Math.min(zoom, Math.log(usableWidth / spanX) / Math.log(2));
				if (spanY > 0)
					zoom = Math.min(zoom, Math.log(usableHeight / spanY) / Math.log(2));
				return new CameraPosition.Builder().target(center).zoom((float) zoom).build();
			}
		});
	}
}
