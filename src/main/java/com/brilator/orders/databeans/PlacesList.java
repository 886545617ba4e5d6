/*
 * Google API client @Key fields: a status string and a list of Place results.
 */
package com.brilator.orders.databeans;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable
{
  @Key
  public String        status;

  @Key
  public List<Place> results;
}
