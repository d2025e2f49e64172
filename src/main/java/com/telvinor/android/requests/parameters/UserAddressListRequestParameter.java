/*
 * Holds account and country for a user address list request and renders the user name, a
 * credentials flag and both country codes.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.UserInfo;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the user address list request.
 */
public class UserAddressListRequestParameter implements RequestParameter {

  private UserInfo userAccount;
  private Country country;

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country val) {
    country = val;
  }

  public UserInfo getUserAccount() {
    return userAccount;
  }

  public void setUserAccount(UserInfo val) {
    userAccount = val;
  }

  @Override
  public String getParameters() {
    // Null credentials become "", so the flag printed below is true for both missing and empty
    // credentials and false otherwise. userAccount must be non-null here.
    String credentials = (userAccount.getCredentials() != null) ? userAccount.getCredentials() : "";

    return "UserAddressListRequestParameter(" + userAccount.getUserName() + ", " + credentials.equals("") + ", " + country.getCountryInternalCode() + ", " + country.getSitecode() + ")";
  }
}
