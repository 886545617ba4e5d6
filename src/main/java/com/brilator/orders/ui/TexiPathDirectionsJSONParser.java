package com.brilator.orders.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses a Google Directions reply into one list per route. In each list, entry 0 holds
 * "distance" and entry 1 holds "duration" (the first leg's text, such as "2.3 mi" and "7 mins"),
 * and the entries after them are the points of the route's path as "lat"/"lng", decoded from each
 * step's encoded polyline. A reply with no routes gives an empty list; a reply without the
 * expected fields throws JSONException.
 */
public class TexiPathDirectionsJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONObject jLeg = jLegs.getJSONObject(j);
				if (j == 0) {
					HashMap<String, String> distance = new HashMap<String, String>();
					distance.put("distance", jLeg.getJSONObject("distance").getString("text"));
					path.add(distance);
					HashMap<String, String> duration = new HashMap<String, String>();
					duration.put("duration", jLeg.getJSONObject("duration").getString("text"));
					path.add(duration);
				}
				JSONArray jSteps = jLeg.getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					for (double[] point : decodePolyline(polyline)) {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("lat", Double.toString(point[0]));
						hm.put("lng", Double.toString(point[1]));
						path.add(hm);
					}
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/**
	 * Decodes an encoded polyline: each value is a signed difference from the previous one, in
	 * units of 1e-5 degree, written in 5-bit chunks (least significant first) offset by 63, where
	 * 0x20 marks that another chunk follows. Returns {latitude, longitude} pairs.
	 */
	private List<double[]> decodePolyline(String encoded) throws JSONException {
		List<double[]> points = new ArrayList<double[]>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int n = 0; n < 2; n++) {
				int result = 0;
				int shift = 0;
				int chunk;
				do {
					if (index >= encoded.length())
						throw new JSONException("Truncated polyline: " + encoded);
					chunk = encoded.charAt(index++) - 63;
					result |= (chunk & 0x1f) << shift;
					shift += 5;
				} while (chunk >= 0x20);
				value[n] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += value[0];
			lng += value[1];
			points.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return points;
	}
}
