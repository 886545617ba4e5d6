package com.brilator.orders.databeans;

/**
 * A town of one state, matched by id or by name (AppManager.getTownId/getTownName).
 * Ids are numeric strings such as "1156"; names may carry a suffix such as "-DROP OFF ONLY".
 */
public class Town {
	private String townId = "";
	private String townName = "";

	public String getTownId() {
		return townId;
	}

	public void setTownId(String townId) {
		this.townId = townId;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}
}
