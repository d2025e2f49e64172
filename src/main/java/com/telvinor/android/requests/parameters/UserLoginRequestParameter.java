/*
 * Holds country, account and client id for a login request and summarises them without printing
 * the credentials themselves.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.UserInfo;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the user login request.
 */
public class UserLoginRequestParameter implements RequestParameter {

  private Country country;
  private UserInfo userAccount;
  private String clientId;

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

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String val) {
    clientId = val;
  }

  @Override
  public String getParameters() {
    // The flag only tests for non-null, so an empty credential string still prints true.
    // userAccount and country must both be set.
    return "UserLoginRequestParameter(" + userAccount.getUserName() + ", " + (userAccount.getCredentials() != null) + ", " + country.getCountryInternalCode() + ", " + clientId + ", " + country
        .getSitecode() + ")";
  }
}
