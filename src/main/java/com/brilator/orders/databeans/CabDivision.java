/*
 * Gson fills the one field from the reply.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the cab division service: {"divisionId":".."}.
 */
public class CabDivision {
	/**
	 * Stays null when the reply has no divisionId key.
	 */
	@SerializedName("divisionId")
	@Expose
	private String divisionId;

	public String getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
	}
}
