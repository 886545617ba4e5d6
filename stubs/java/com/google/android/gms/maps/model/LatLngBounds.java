// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.model.LatLngBounds.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Written from the app's callers: a Builder that includes points, and the box they span.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	/** Corners of the box; read by CameraUpdateFactory.newLatLngBounds. */
	public final LatLng southwest;
	public final LatLng northeast;

	private LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder() {
		}

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		/** Throws IllegalStateException when no point was included. */
		public LatLngBounds build() {
			if (south > north)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
