package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.DeliveryArea;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the discounts of a restaurant or of a postcode.
 */
public class DiscountRequestParameter implements RequestParameter {

  private RestaurantDetails restaurant;
  private String postcode;
  private DeliveryArea deliveryArea;
  private VietnamDeliveryArea vietnamDeliveryArea;
  private Country country;
  private String language;

  public RestaurantDetails getRestaurant() {
    return restaurant;
  }

  public String getPostcode() {
    return postcode;
  }

  public DeliveryArea getDeliveryArea() {
    return deliveryArea;
  }

  public VietnamDeliveryArea getVietnamDeliveryArea() {
    return vietnamDeliveryArea;
  }

  public Country getCountry() {
    return country;
  }

  public String getLanguage() {
    return language;
  }

  @Override
  public String getParameters() {
    return "DiscountRequestParameter(" + (restaurant != null ? restaurant.getId() : postcode) + ", " + country.getCountryInternalCode() + ", " + language + ")";
  }
}
