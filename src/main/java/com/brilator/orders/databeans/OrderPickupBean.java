/*
 * Plain mutable holder for one pickup: the cab, the coordinates and the address parts, all kept as
 * strings. Every field starts as "" rather than null, so readers can compare against "" or call
 * string methods without a null check. That holds only while no setter is given null.
 */
package com.brilator.orders.databeans;

/**
 * Pickup of the order whose cab is tracked. latitude and longitude stay "" when unknown,
 * and the pickup address is geocoded instead.
 */
public class OrderPickupBean {
	private String cabNumber = "";
	/**
	 * Kept as text rather than a number, so an unknown value can stay "" instead of needing a
	 * sentinel number.
	 */
	private String latitude = "";
	private String longitude = "";
	private String placeName = "";
	private String street1 = "";
	private String city = "";

	public String getCabNumber() {
		return cabNumber;
	}

	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}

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

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
