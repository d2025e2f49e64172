/*
 * Gathers what a discount lookup needs: a restaurant or a postcode, a delivery area of either
 * kind, a country and a language. Only getParameters reads the fields, and it names the request by
 * the restaurant's id when a restaurant is set, or by the postcode otherwise.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.DeliveryArea;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the discounts of a restaurant or of a postcode.
 */
public class DiscountRequestParameter implements RequestParameter {

  /**
   * When this is set it wins over postcode in getParameters, so the postcode is logged only while
   * this is null.
   */
  private RestaurantDetails restaurant;
  private String postcode;
  private DeliveryArea deliveryArea;
  private VietnamDeliveryArea vietnamDeliveryArea;
  private Country country;
  private String language;

  public RestaurantDetails getRestaurant() {
    return restaurant;
  }

  public void setRestaurant(RestaurantDetails val) {
    restaurant = val;
  }

  public String getPostcode() {
    return postcode;
  }

  public void setPostcode(String val) {
    postcode = val;
  }

  public DeliveryArea getDeliveryArea() {
    return deliveryArea;
  }

  public void setDeliveryArea(DeliveryArea val) {
    deliveryArea = val;
  }

  public VietnamDeliveryArea getVietnamDeliveryArea() {
    return vietnamDeliveryArea;
  }

  public void setVietnamDeliveryArea(VietnamDeliveryArea val) {
    vietnamDeliveryArea = val;
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country val) {
    country = val;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String val) {
    language = val;
  }

  @Override
  public String getParameters() {
    // The country must be set first, or this throws a NullPointerException.
    return "DiscountRequestParameter(" + (restaurant != null ? restaurant.getId() : postcode) + ", " + country.getCountryInternalCode() + ", " + language + ")";
  }
}
