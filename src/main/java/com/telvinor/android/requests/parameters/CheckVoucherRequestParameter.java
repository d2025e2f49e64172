/*
 * Carries the six string inputs of a voucher check through getters and setters, and renders them
 * as one log line in getParameters; no field is checked or defaulted.
 */
package com.telvinor.android.requests.parameters;

/**
 * Holds parameters for checking a voucher code.
 */
public class CheckVoucherRequestParameter implements RequestParameter {

  private String customerId;
  private String voucherCode;
  private String siteCode;
  private String restaurantId;
  private String emailAddress;
  private String productIds;

  public String getCustomerId() {
    return customerId;
  }

  public void setCustomerId(String val) {
    customerId = val;
  }

  public String getVoucherCode() {
    return voucherCode;
  }

  public void setVoucherCode(String val) {
    voucherCode = val;
  }

  public String getSiteCode() {
    return siteCode;
  }

  public void setSiteCode(String val) {
    siteCode = val;
  }

  public String getRestaurantId() {
    return restaurantId;
  }

  public void setRestaurantId(String val) {
    restaurantId = val;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String val) {
    emailAddress = val;
  }

  public String getProductIds() {
    return productIds;
  }

  public void setProductIds(String val) {
    productIds = val;
  }

  @Override
  public String getParameters() {
    // The voucher code comes first and the customer id fifth, not in field order; any unset field
    // prints as "null", since string concatenation turns a null reference into that word.
    return "CheckVoucherRequestParameter(" + voucherCode + ", " + siteCode + ", " + restaurantId + ", " + emailAddress + ", " + customerId + ", " + productIds + ")";
  }
}
