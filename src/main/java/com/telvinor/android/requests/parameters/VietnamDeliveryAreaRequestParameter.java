/*
 * Holds country, Vietnam delivery area and language for a Vietnam delivery area request. It
 * summarises them as the internal country code, the language and the area's node id.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the Vietnam delivery area request.
 */
public class VietnamDeliveryAreaRequestParameter implements RequestParameter {

  private Country country;
  private VietnamDeliveryArea vietnamDeliveryArea;
  private String language;

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country val) {
    country = val;
  }

  public VietnamDeliveryArea getVietnamDeliveryArea() {
    return vietnamDeliveryArea;
  }

  public void setVietnamDeliveryArea(VietnamDeliveryArea val) {
    vietnamDeliveryArea = val;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String val) {
    language = val;
  }

  @Override
  public String getParameters() {
    // country and vietnamDeliveryArea must be set, since both are dereferenced. language may be
    // unset and then prints as "null".
    return "VietnamDeliveryAreaRequestParameter(" + country.getCountryInternalCode() + ", " +  language + ", " + vietnamDeliveryArea.getNodeId() + ")";
  }
}
