/*
 * Holds the data of an online payment status request: a unique payment id, the payment method in
 * two forms, user info, a save reference and a Google Pay token. The summary from getParameters
 * names only the payment method and the unique payment id. The token, save reference and user info
 * never appear in it.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.UserInfo;

/**
 * Holds parameters for the online payment status request.
 */
public class OnlinePaymentStatusRequestParameter implements RequestParameter {

  private String uniquePaymentId;
  private String paymentMethod;
  /**
   * Stored separately from paymentMethod; neither setter derives one value from the other, so each
   * must be set on its own.
   */
  private String paymentMethodString;
  private UserInfo userInfo;
  private String saveReference;
  private String googlePayToken;

  public String getPaymentMethodString() {
    return paymentMethodString;
  }

  public void setPaymentMethodString(String paymentMethodString) {
    this.paymentMethodString = paymentMethodString;
  }

  public String getPaymentMethod() {
    return paymentMethod;
  }

  public void setPaymentMethod(String paymentMethod) {
    this.paymentMethod = paymentMethod;
  }

  public String getUniquePaymentId(){
    return uniquePaymentId;
  }

  public void setUniquePaymentId(String val){
    uniquePaymentId = val;
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }

  public void setUserInfo(UserInfo userInfo) {
    this.userInfo = userInfo;
  }

  public String getSaveReference() {
    return saveReference;
  }

  public void setSaveReference(String saveReference) {
    this.saveReference = saveReference;
  }

  public String getGooglePayToken() {
    return googlePayToken;
  }

  public void setGooglePayToken(String val) {
    googlePayToken = val;
  }

  @Override
  public String getParameters() {
    // Dereferences no field, so it works with every field unset and prints "null" for missing
    // values.
    return "OnlinePaymentStatusRequestParameter(" + paymentMethod + ", " + uniquePaymentId  + ")";
  }
}
