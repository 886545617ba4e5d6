package com.brilator.orders.databeans;

/**
 * One contact of the customer. contactTypeId is numeric text: "3" is the default callback,
 * and "1", "3" and "5" are phone numbers. shortName is a label such as "Email".
 */
public class CustomerContact {
	private String contactId = "";
	private String contactTypeId = "";
	private String data = "";
	private String shortName = "";

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactTypeId() {
		return contactTypeId;
	}

	public void setContactTypeId(String contactTypeId) {
		this.contactTypeId = contactTypeId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
