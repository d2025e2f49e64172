/*
 * Bundles what an order without online payment carries: the country, the user account, the order,
 * a client id, a language and the delivery position. getParameters builds a log line from the
 * order's name, e-mail, payment method and restaurant id, plus the country's site code and
 * internal code.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.Order;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for placing an order without online payment.
 */
public class OrderRequestParameter implements RequestParameter {

  private Country country;
  private UserInfo userAccount;
  private Order order;

  private String clientId;
  private String language;

  /**
   * All three location fields are strings, and getParameters reads none of them.
   */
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
    // The order, its restaurant and the country must be set before this runs, or it throws
    // NullPointerException; the user account, client id and location are not part of the text.
    return "OrderRequestParameter(" + order.getName() + ", " + order.getEMail() + ", " + order.getPaymentMethod() + ", " + order.getRestaurant().getId() + ", " + country.getSitecode() + ", " + language + ", " + country.getCountryInternalCode() + ")";
  }
}
