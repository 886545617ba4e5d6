package com.brilator.orders.app;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the position out of a Google Geocoding reply.
 */
public class GeoCodeAddressParser {
	public static final String TAG = "GeoCodeAddressParser";

	private GeoCodeAddressParser() {
	}

	/**
	 * Returns results[0].geometry.location of the reply. Null, empty or malformed text, or a
	 * reply with no result, gives null; nothing is thrown.
	 */
	public static LatLng parseAddress(String geocodeJson) {
		if (geocodeJson == null || geocodeJson.trim().length() == 0) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(geocodeJson);
			JSONArray results = jsonObject.optJSONArray("results");
			if (results == null || results.length() == 0) {
				return null;
			}
			JSONObject location = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
			return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
		} catch (Exception e) {
			Log.e(TAG + "parseAddress", e.toString());
		}
		return null;
	}
}
