package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One preferred driver of the customer, from the preferred drivers service (a JSON array).
 * Only drivers whose statusDesc is "active" are listed.
 */
public class PreferredDriverBean {
	@SerializedName("driverId")
	@Expose
	private String driverId;
	@SerializedName("driverNumber")
	@Expose
	private String driverNumber;
	@SerializedName("driverName")
	@Expose
	private String driverName;
	@SerializedName("statusDesc")
	@Expose
	private String statusDesc;

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getDriverNumber() {
		return driverNumber;
	}

	public void setDriverNumber(String driverNumber) {
		this.driverNumber = driverNumber;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
}
