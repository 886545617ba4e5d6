// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.model.CameraPosition.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Written from the app's callers: the camera's target and zoom, made with a Builder.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}

	public static final class Builder {

		private LatLng target;
		private float zoom;

		public Builder() {
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
