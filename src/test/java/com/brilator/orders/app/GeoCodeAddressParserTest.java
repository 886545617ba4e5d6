/*
 * Checks that GeoCodeAddressParser.parseAddress takes the latitude and longitude of the first
 * entry in the results array and ignores later entries. It must return null, not throw, for a null
 * or empty reply, an empty results list, a missing results key, a result without a location, and
 * text that is not JSON.
 */
package com.brilator.orders.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoCodeAddressParserTest {

	private static final String REPLY = "{\"results\":["
			+ "{\"formatted_address\":\"O'Hare, Chicago, IL\",\"geometry\":{\"location\":{\"lat\":41.9786,\"lng\":-87.9048}}},"
			+ "{\"formatted_address\":\"Elsewhere\",\"geometry\":{\"location\":{\"lat\":1.5,\"lng\":2.5}}}"
			+ "],\"status\":\"OK\"}";

	@Test
	public void parseAddressReturnsTheLocationOfTheFirstResult() {
		LatLng latLng = GeoCodeAddressParser.parseAddress(REPLY);
		// A tolerance of 1e-9 allows only rounding differences in the parsed doubles.
		assertEquals(41.9786, latLng.latitude, 1e-9);
		assertEquals(-87.9048, latLng.longitude, 1e-9);
	}

	@Test
	public void parseAddressReturnsNullForNoReply() {
		assertNull(GeoCodeAddressParser.parseAddress(null));
		assertNull(GeoCodeAddressParser.parseAddress(""));
	}

	@Test
	public void parseAddressReturnsNullWithoutAUsablePosition() {
		assertNull(GeoCodeAddressParser.parseAddress("{\"results\":[],\"status\":\"ZERO_RESULTS\"}"));
		assertNull(GeoCodeAddressParser.parseAddress("{\"status\":\"REQUEST_DENIED\"}"));
		assertNull(GeoCodeAddressParser.parseAddress("{\"results\":[{\"geometry\":{}}]}"));
		assertNull(GeoCodeAddressParser.parseAddress("not json"));
	}
}
