/*
 * Gathers what placing an order with online payment needs: country, account, order, client id,
 * language, a security flag, a recurring payment value and location data. getParameters builds a
 * long summary from the order's contact, address, delivery, payment and restaurant data, plus the
 * country codes and the security flag. The recurring payment value, coordinates and place id are
 * stored for callers but are not printed.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.Order;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for placing an order with online payment.
 */
public class OrderWithOnlinePaymentRequestParameter implements RequestParameter {

  private Country country;
  private boolean paymentSecurityRequired;
  private UserInfo userAccount;
  private Order order;

  private String clientId;
  private String language;

  /**
   * A plain int, so it reads 0 when it was never set.
   */
  private int recurringPaymentValue;

  private String latitude;
  private String longitude;
  private String placeId;

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country val) {
    country = val;
  }

  public Order getOrder() {
    return order;
  }

  public void setOrder(Order val) {
    order = val;
  }

  public UserInfo getUserAccount() {
    return userAccount;
  }

  public void setUserAccount(UserInfo val) {
    userAccount = val;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String val) {
    clientId = val;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String val) {
    language = val;
  }

  public int getRecurringPaymentValue() {
    return recurringPaymentValue;
  }

  public void setRecurringPaymentValue(int val) {
    recurringPaymentValue = val;
  }

  public boolean isPaymentSecurityRequired() {
    return paymentSecurityRequired;
  }

  public void setPaymentSecurityRequired(boolean required) {
    paymentSecurityRequired = required;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String val) {
    latitude = val;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String val) {
    longitude = val;
  }

  public String getPlaceId() {
    return placeId;
  }

  public void setPlaceId(String placeId) {
    this.placeId = placeId;
  }

  @Override
  public String getParameters() {

    // the client id is only included when the user is not logged in
    String tempClientId = "";
    // An account counts only if it exists and is logged in; a logged-out account is treated
    // exactly like no account.
    UserInfo validUsedInfo = (userAccount != null && userAccount.isLoggedIn()) ? userAccount : null;
    if (validUsedInfo == null) {
      tempClientId = clientId;
    }

    // Null or empty client ids collapse to "", and the validUsedInfo test clears the id again
    // whenever a logged-in account exists. For example, a guest with clientId "abc" keeps "abc",
    // while a logged-in user with the same clientId gets "".
    if (tempClientId == null || tempClientId.length() == 0 || validUsedInfo != null) {
      tempClientId = "";
    }

    // order, its address and restaurant, and country must all be set, as each is dereferenced.
    // Language, internal country code and client id are concatenated directly, with no separator
    // between them.
    return "OrderWithOnlinePaymentRequestParameter(" + order.getName() + ", " + order.getCompanyName() + ", " + order.getAddress()
        .getStreet() + ", " + order.getAddress().getPhonenumber() + ", " + order.getEMail() + ", " + order.getDeliveryTime() + ", " + order
        .getPaymentPart() + ", " + order.getRemarks() + ", " + order.getNewsLetter() + ", " + order.getRestaurant().getId() + ", " + order
        .getFormattedOrder() + ", " + country.getSitecode() + ", " + language + country.getCountryInternalCode() + tempClientId + ", "
        + paymentSecurityRequired + ")";
  }
}
