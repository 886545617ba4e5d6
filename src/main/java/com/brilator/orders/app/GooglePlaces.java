package com.brilator.orders.app;

import com.brilator.orders.databeans.PlaceDetails;
import com.brilator.orders.databeans.PlacesList;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Client of the Google Places web service. Both calls block, so callers run them off the main
 * thread. A transport error or a non-2xx status throws; a Places error comes back as the reply's
 * status ("ZERO_RESULTS", "REQUEST_DENIED", ...).
 */
public class GooglePlaces {
	public static final String TAG = "GooglePlaces";

	private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();

	private static final String PLACES_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
	private static final String PLACES_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json";

	/**
	 * Places within radius metres of the position. types is a "|"-separated list of place types,
	 * or null for all types.
	 */
	public PlacesList search(double latitude, double longitude, double radius, String types) throws Exception {
		GenericUrl url = new GenericUrl(PLACES_SEARCH_URL);
		url.put("key", AppManager.YOUR_API_KEY);
		url.put("location", latitude + "," + longitude);
		url.put("radius", radius);
		if (types != null) {
			url.put("types", types);
		}
		return execute(url, PlacesList.class);
	}

	/**
	 * Details of the place whose reference a search returned.
	 */
	public PlaceDetails getPlaceDetails(String reference) throws Exception {
		GenericUrl url = new GenericUrl(PLACES_DETAILS_URL);
		url.put("key", AppManager.YOUR_API_KEY);
		url.put("reference", reference);
		return execute(url, PlaceDetails.class);
	}

	private static <T> T execute(GenericUrl url, Class<T> replyClass) throws Exception {
		HttpRequestFactory requestFactory = HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) {
				request.setParser(new JsonObjectParser(GsonFactory.getDefaultInstance()));
			}
		});
		HttpRequest request = requestFactory.buildGetRequest(url);
		HttpResponse response = request.execute();
		try {
			return response.parseAs(replyClass);
		} finally {
			response.disconnect();
		}
	}
}
