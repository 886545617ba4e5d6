package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilator.orders.app.GooglePlaces;
import com.brilator.orders.databeans.PlacesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class PlacesMapTest {

	@Test
	public void probe() throws Exception {
		AppFlow.server();
		System.out.println("PROVIDERS " + java.util.Arrays.toString(java.security.Security.getProviders()));
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://maps.googleapis.com/maps/api/geocode/json?address=Navy+Pier+Chicago").openConnection();
		try (InputStream in = c.getInputStream()) {
			String s = new String(in.readAllBytes());
			System.out.println("GEOCODE " + c.getClass() + " " + s);
		}
		PlacesList l = new GooglePlaces().search(41.8917, -87.6086, 2000, null);
		System.out.println("PLACES " + l.status + " " + l.results.size() + " " + l.results.get(0).name + " " + l.results.get(0).geometry.location.lat);
		assertEquals("OK", l.status);
	}
}
