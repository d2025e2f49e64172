/*
 * Holds a position as latitude and longitude strings, a country code and an optional restaurant
 * id, and writes all four into one log line in getParameters.
 */
package com.telvinor.android.requests.parameters;

/**
 * Holds parameters for the postcode request of a position.
 */
public class GeoLocationRequestParameter implements RequestParameter {

  private String restaurantId;
  /**
   * Latitude and longitude are kept as text; nothing here parses them or checks their range.
   */
  private String latitude;
  private String longitude;
  private String countryCode;

  public String getRestaurantId() {
    return restaurantId;
  }

  public void setRestaurantId(String val) {
    restaurantId = val;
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

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String val) {
    countryCode = val;
  }

  @Override
  public String getParameters() {
    return "GeoLocationRequestParameter(" + latitude + ", " + longitude + ", " + countryCode + ", " + restaurantId + ")";
  }
}
