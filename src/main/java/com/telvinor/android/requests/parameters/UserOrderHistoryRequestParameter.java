/*
 * Holds account, client id, email, page and country for an order history request and renders them
 * as a summary. A guest or logged-out user is shown by email and client id. A logged-in user is
 * shown by user name and a credentials flag.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.UserInfo;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the user order history request.
 */
public class UserOrderHistoryRequestParameter implements RequestParameter {

  private UserInfo userAccount;
  private String clientId;
  private String email;
  private int page;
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

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String val) {
    clientId = val;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String val) {
    email = val;
  }

  public int getPage(){
    return page;
  }

  public void setPage(int val){
    page = val;
  }

  @Override
  public String getParameters() {

    String name = email;
    String pwd = clientId;

    // A non-null account is not enough: it must also be logged in, otherwise the guest values are
    // kept.
    if (userAccount != null && userAccount.isLoggedIn()) {
      name = userAccount.getUserName();

      if (userAccount.getCredentials() != null) {
        // Non-empty credentials give "true" and empty ones give "false", so a logged-in user with
        // credentials "" gets pwd "false". Null credentials leave the client id in place.
        pwd = (!userAccount.getCredentials().equals("")) ? "true" : "false";
      }
    }
    return "UserOrderHistoryRequestParameter(" + name + ", " + pwd + ", " + country.getCountryInternalCode() + ", " + page + ", " + country.getSitecode()+ ")";
  }
}
