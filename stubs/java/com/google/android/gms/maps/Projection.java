// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.Projection.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Converts between positions and screen pixels of the map's view with a Web Mercator
// projection (256 pixels for the whole world at zoom 0) centred on the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		double x = worldX(location.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
		double y = worldY(location.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
		return new Point((int) Math.round(x + width / 2.0), (int) Math.round(y + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = worldX(camera.target.longitude, camera.zoom) + point.x - width / 2.0;
		double y = worldY(camera.target.latitude, camera.zoom) + point.y - height / 2.0;
		return fromWorld(x, y, camera.zoom);
	}

	static double worldSize(double zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double worldX(double longitude, double zoom) {
		return (longitude + 180) / 360 * worldSize(zoom);
	}

	static double worldY(double latitude, double zoom) {
		double sin = Math.sin(Math.toRadians(latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	static LatLng fromWorld(double x, double y, double zoom) {
		double size = worldSize(zoom);
		double longitude = x / size * 360 - 180;
		double n = Math.PI * (1 - 2 * y / size);
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(latitude, longitude);
	}
}
