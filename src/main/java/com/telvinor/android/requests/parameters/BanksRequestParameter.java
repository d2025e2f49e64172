/*
 * Carries the restaurant for a banks request and renders it as a short text summary built from the
 * restaurant id.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.RestaurantDetails;

/**
 * Holds parameters for the banks request of a restaurant.
 */
public class BanksRequestParameter implements RequestParameter {

  private RestaurantDetails restaurant;

  public RestaurantDetails getRestaurant(){
    return restaurant;
  }

  public void setRestaurant(RestaurantDetails val){
    restaurant = val;
  }

  @Override
  public String getParameters() {
    // restaurant must be set before this call, since its id is read without a null check.
    return "BanksRequestParameter(" + restaurant.getId() + ")";
  }
}
