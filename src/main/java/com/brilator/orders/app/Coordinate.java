package com.brilator.orders.app;

/**
 * A position as the raw text of a cab location reply. The values may lack a decimal point;
 * the getters return exactly what was set.
 */
public class Coordinate {
	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
