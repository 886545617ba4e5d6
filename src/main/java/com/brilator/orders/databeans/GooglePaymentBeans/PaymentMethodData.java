/*
 * Gson model of the payment method in a Google Pay reply, built with plain getters and setters.
 * One fromJson call fills this object and its two nested classes by reflection, using the key in
 * each @SerializedName. Any key missing from the JSON leaves its field null. No setter checks its
 * argument.
 */
package com.brilator.orders.databeans.GooglePaymentBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the paymentMethodData part of a Google Pay payment data reply:
 * {"description":"..","type":"CARD","info":{"cardNetwork":"..","cardDetails":".."},
 * "tokenizationData":{"type":"..","token":".."}}.
 */
public class PaymentMethodData
{
  @SerializedName("description")
  @Expose
  private String           description;
  /**
   * This "type" belongs to the payment method. TokenizationData has its own "type" key, and the
   * two never clash because each sits in its own class.
   */
  @SerializedName("type")
  @Expose
  private String           type;
  /**
   * Null when the reply has no "info" object, so callers must check it before reading the card
   * network or details.
   */
  @SerializedName("info")
  @Expose
  private Info             info;
  /**
   * Null when the reply lacks "tokenizationData". Reading the token through
   * getTokenizationData().getToken() therefore needs a null check at each step.
   */
  @SerializedName("tokenizationData")
  @Expose
  private TokenizationData tokenizationData;

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public Info getInfo()
  {
    return info;
  }

  public void setInfo(Info info)
  {
    this.info = info;
  }

  public TokenizationData getTokenizationData()
  {
    return tokenizationData;
  }

  public void setTokenizationData(TokenizationData tokenizationData)
  {
    this.tokenizationData = tokenizationData;
  }

  /**
   * The card network, such as "VISA", and the card's last four digits.
   */
  public static class Info
  {
    @SerializedName("cardNetwork")
    @Expose
    private String cardNetwork;
    @SerializedName("cardDetails")
    @Expose
    private String cardDetails;

    public String getCardNetwork()
    {
      return cardNetwork;
    }

    public void setCardNetwork(String cardNetwork)
    {
      this.cardNetwork = cardNetwork;
    }

    public String getCardDetails()
    {
      return cardDetails;
    }

    public void setCardDetails(String cardDetails)
    {
      this.cardDetails = cardDetails;
    }
  }

  /**
   * The payment token; token is the text handed to the payment processor.
   */
  public static class TokenizationData
  {
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Gson stores this as the raw string, exactly as received. Nothing here parses or checks its
     * contents.
     */
    @SerializedName("token")
    @Expose
    private String token;

    public String getType()
    {
      return type;
    }

    public void setType(String type)
    {
      this.type = type;
    }

    public String getToken()
    {
      return token;
    }

    public void setToken(String token)
    {
      this.token = token;
    }
  }
}
