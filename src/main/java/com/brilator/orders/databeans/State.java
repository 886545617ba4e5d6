package com.brilator.orders.databeans;

/**
 * A state as code and name, for example "IL" and "Illinois". AppManager.getStateId maps
 * the name to the code.
 */
public class State {
	private String stateCode = "";
	private String stateName = "";

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}
