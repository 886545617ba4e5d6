/*
 * Gson-mapped payment payload holding two API version numbers and nested payment method data, plus
 * a squareNounce string that callers set and read themselves.
 */
package com.brilator.orders.databeans.GooglePaymentBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentInformation
{
  @SerializedName("apiVersion")
  @Expose
  private Integer                 apiVersion;
  @SerializedName("apiVersionMinor")
  @Expose
  private Integer                 apiVersionMinor;
  @SerializedName("paymentMethodData")
  @Expose
  private PaymentMethodData paymentMethodData;

  /**
   * Has no SerializedName or Expose annotation, so a Gson built with
   * excludeFieldsWithoutExposeAnnotation skips it in both directions, while a default Gson maps it
   * under the key squareNounce.
   */
  private String            squareNounce;

  public Integer getApiVersionMinor()
  {
    return apiVersionMinor;
  }

  public void setApiVersionMinor(Integer apiVersionMinor)
  {
    this.apiVersionMinor = apiVersionMinor;
  }

  public Integer getApiVersion()
  {
    return apiVersion;
  }

  public void setApiVersion(Integer apiVersion)
  {
    this.apiVersion = apiVersion;
  }

  public PaymentMethodData getPaymentMethodData()
  {
    return paymentMethodData;
  }

  public void setPaymentMethodData(PaymentMethodData paymentMethodData)
  {
    this.paymentMethodData = paymentMethodData;
  }

  public String getSquareNounce()
  {
    return squareNounce;
  }

  public void setSquareNounce(String squareNounce)
  {
    this.squareNounce = squareNounce;
  }

}
