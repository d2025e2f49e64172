/*
 * Collects the inputs of a menucard request: account, client id, postcode, delivery area, Vietnam
 * delivery area, restaurant and coordinates. getParameters puts only the restaurant id, latitude,
 * longitude and client id into its summary. The delivery area appears there as the fixed
 * placeholder "-deliveryarea-". Postcode, both delivery areas and the account are reachable
 * through their getters but never enter the summary text.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.DeliveryArea;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.data.VietnamDeliveryArea;

/**
 * Holds parameters for the menucard request.
 */
public class MenucardRequestParameter implements RequestParameter {

  private UserInfo userAccount;
  private String clientId;
  private String postcode;
  private DeliveryArea deliveryArea;
  private VietnamDeliveryArea vietnamDeliveryArea;
  private RestaurantDetails restaurant;
  /**
   * Coordinates are kept as strings and printed verbatim, so an unset latitude or longitude shows
   * as "null".
   */
  private String latitude;
  private String longitude;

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

  public RestaurantDetails getRestaurant() {
    return restaurant;
  }

  public void setRestaurant(RestaurantDetails val) {
    restaurant = val;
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

  @Override
  public String getParameters() {
    // restaurant must be set before this call, as its id is read with no null check.
    return "MenucardRequestParameter(" + restaurant.getId() + ", -deliveryarea-, " + latitude + ", " + longitude + ", " + clientId
        + ")";
  }
}
