/*
 * Holds country, restaurant and ordering mode for a server time request and renders them as the
 * internal country code, the restaurant id and the mode.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameter for fetching server time.
 */
public class ServerTimeRequestParameter implements RequestParameter {

  private Country country;
  private RestaurantDetails restaurant;
  /**
   * Passed through unchanged; it is 0 if never set, and no allowed set of modes is checked.
   */
  private int orderingMode;

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country val) {
    country = val;
  }

  public RestaurantDetails getRestaurant() {
    return restaurant;
  }

  public void setRestaurant(RestaurantDetails val) {
    this.restaurant = val;
  }

  public int getOrderingMode() {
    return orderingMode;
  }

  public void setOrderingMode(int val) {
    orderingMode = val;
  }

  @Override
  public String getParameters() {
    // Both country and restaurant must be set, as each is dereferenced.
    return "ServerTimeRequestParameter(" + country.getCountryInternalCode() + ", " + restaurant.getId() + ", " + orderingMode + ")";
  }
}
