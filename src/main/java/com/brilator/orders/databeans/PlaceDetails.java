package com.brilator.orders.databeans;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Reply of a Google Place Details request. result may be null even when status is "OK".
 */
public class PlaceDetails implements Serializable
{
  @Key
  public String status;

  @Key
  public Place  result;

  public String getStatus()
  {
    return status;
  }

  public Place getResult()
  {
    return result;
  }
}
