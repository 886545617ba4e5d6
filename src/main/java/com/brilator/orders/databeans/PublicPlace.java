/*
 * Plain holder for one business search result. All four fields start as "", so a "street(town)-id"
 * label built from them has no null parts unless a setter was given null.
 */
package com.brilator.orders.databeans;

/**
 * A business ("public place") found by search. The list shows it as "street(town)-id".
 */
public class PublicPlace {
	private String publicPlaceId = "";
	private String publicPlaceName = "";
	private String street = "";
	private String town = "";

	public String getPublicPlaceId() {
		return publicPlaceId;
	}

	public void setPublicPlaceId(String publicPlaceId) {
		this.publicPlaceId = publicPlaceId;
	}

	public String getPublicPlaceName() {
		return publicPlaceName;
	}

	public void setPublicPlaceName(String publicPlaceName) {
		this.publicPlaceName = publicPlaceName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}
}
