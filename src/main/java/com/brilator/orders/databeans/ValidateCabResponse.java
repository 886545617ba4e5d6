/*
 * Gson target for the desired-cab validation reply. One fromJson call fills status, message and
 * the nested Data by the keys in @SerializedName. Keys absent from the JSON leave their fields
 * null, so status is the field to branch on before anything else.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the desired-cab validation service:
 * {"status":"success"|"error"|"warn","message":"..","data":{"cabNumber":"..","cabId":"..","driverId":".."}}.
 * data is read only when status is "success".
 */
public class ValidateCabResponse {
	@SerializedName("status")
	@Expose
	private String status;
	@SerializedName("message")
	@Expose
	private String message;
	/**
	 * Null whenever the JSON has no "data" object; getData() hands that null back unchanged.
	 */
	@SerializedName("data")
	@Expose
	private Data data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * The cab and driver that may take the order.
	 */
	public static class Data {
		/**
		 * The cab number and the ids all stay strings. Any numeric use needs the caller to parse
		 * them.
		 */
		@SerializedName("cabNumber")
		@Expose
		private String cabNumber;
		@SerializedName("cabId")
		@Expose
		private String cabId;
		@SerializedName("driverId")
		@Expose
		private String driverId;

		public String getCabNumber() {
			return cabNumber;
		}

		public void setCabNumber(String cabNumber) {
			this.cabNumber = cabNumber;
		}

		public String getCabId() {
			return cabId;
		}

		public void setCabId(String cabId) {
			this.cabId = cabId;
		}

		public String getDriverId() {
			return driverId;
		}

		public void setDriverId(String driverId) {
			this.driverId = driverId;
		}
	}
}
