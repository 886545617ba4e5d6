package com.brilator.orders.databeans;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One place of a Google Places reply, as a search result or as the result of a details request.
 * reference is the id passed to GooglePlaces.getPlaceDetails.
 */
public class Place implements Serializable
{
  @Key
  public String   name;

  @Key
  public String   reference;

  @Key
  public String   vicinity;

  @Key
  public String   formatted_address;

  @Key
  public String   formatted_phone_number;

  @Key
  public Geometry geometry;

  public static class Geometry implements Serializable
  {
    @Key
    public Location location;
  }

  public static class Location implements Serializable
  {
    @Key
    public double lat;

    @Key
    public double lng;
  }
}
