/*
 * Holds country, account and client id for an import order request and renders them as a summary
 * string, reporting only whether credentials are present rather than their value.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.UserInfo;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the import order request.
 */
public class ImportOrderRequestParameter implements RequestParameter {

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
    String name = "";
    // Stays false when there is no account or its credentials are null; it is true only for a
    // non-empty credential string.
    Boolean hasCredetials = false;
    if (userAccount != null) {
      name = userAccount.getUserName();

      if (userAccount.getCredentials() != null) {
        hasCredetials = !userAccount.getCredentials().equals("");
      }
    }
    // country must be set, since its codes are read unconditionally; clientId is printed as is, so
    // an unset value shows as "null".
    return "ImportOrderRequestParameter(" + name + ", " + hasCredetials + ", " + country.getCountryInternalCode() + ", " +
        clientId + ", " + country.getSitecode() + ")";
  }
}
