package com.brilator.orders.databeans;

/**
 * A place the customer used recently. cityName holds a town name. placeName may be set to
 * null by a caller; readers check for that.
 */
public class CustomerRecentsDataBean {
	private String recentId = "";
	private String publicPlaceId = "";
	private String placeName = "";
	private String street1 = "";
	private String cityName = "";
	private String state = "";

	public String getRecentId() {
		return recentId;
	}

	public void setRecentId(String recentId) {
		this.recentId = recentId;
	}

	public String getPublicPlaceId() {
		return publicPlaceId;
	}

	public void setPublicPlaceId(String publicPlaceId) {
		this.publicPlaceId = publicPlaceId;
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

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
