/*
 * Holds one saved place as seven text fields, each starting as "" and read and written through
 * plain getters and setters with no checks.
 */
package com.brilator.orders.databeans;

/**
 * A place the customer saved. city holds a town name. state and publicPlaceId stay "" when
 * the server reply is too short to carry them.
 */
public class CustomerCommonPlaceDataBean {
	private String commonPlaceId = "";
	private String placeName = "";
	private String city = "";
	private String street1 = "";
	/**
	 * publicPlaceName and publicPlaceId are stored apart from placeName and commonPlaceId; nothing
	 * here keeps the pairs in step.
	 */
	private String publicPlaceName = "";
	private String state = "";
	private String publicPlaceId = "";

	public String getCommonPlaceId() {
		return commonPlaceId;
	}

	public void setCommonPlaceId(String commonPlaceId) {
		this.commonPlaceId = commonPlaceId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getPublicPlaceName() {
		return publicPlaceName;
	}

	public void setPublicPlaceName(String publicPlaceName) {
		this.publicPlaceName = publicPlaceName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPublicPlaceId() {
		return publicPlaceId;
	}

	/**
	 * Left at "" unless set, so a reader tests for a missing public place id with an empty check
	 * and not a null check.
	 */
	public void setPublicPlaceId(String publicPlaceId) {
		this.publicPlaceId = publicPlaceId;
	}
}
