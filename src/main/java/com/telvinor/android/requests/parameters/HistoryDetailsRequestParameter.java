/*
 * Holds country, account, client id, email and order for an order history details request, and
 * getParameters turns them into a one-line summary. The summary shows either the guest identity
 * (email and client id) or the account's user name with a flag for whether credentials are
 * present, and it never prints the credentials themselves.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.Order;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the order history details request.
 */
public class HistoryDetailsRequestParameter implements RequestParameter {

  private Country country;
  private UserInfo userAccount;
  private String clientId;
  private String email;
  private Order order;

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

  public Order getOrder() {
    return order;
  }

  public void setOrder(Order val) {
    order = val;
  }

  @Override
  public String getParameters() {

    // The defaults describe a guest: the name is the email, the second slot holds the client id,
    // and login is false.
    boolean login = false;
    String name = email;
    String pwd = clientId;

    if (userAccount != null) {
      name = userAccount.getUserName();
      login = userAccount.isLoggedIn();

      // With credentials set, the second slot becomes "true" for a non-empty value and "false" for
      // an empty one, so credentials "" give "false"; with null credentials the slot keeps the
      // client id.
      if (userAccount.getCredentials() != null) {
        pwd = (!userAccount.getCredentials().equals("")) ? "true" : "false";
      }
    }
    // country and order must both be set, since each is dereferenced here.
    return "HistoryDetailsRequestParameter(" + name + ", " + pwd + ", " + country.getCountryInternalCode() + "," + order.getOrderId()
        + "," + country.getSitecode() + "," + login + ")";
  }
}
