/*
 * Describes a recurring payment request: an action, a numeric payment method, the client id,
 * account, country and language. getParameters summarises them, reporting the account's user name,
 * whether its credentials are non-empty, and its login state. When no account is set it falls back
 * to an anonymous entry.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.UserInfo;
import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the recurring payment request.
 */
public class RecurringPaymentRequestParameter implements RequestParameter {

  /**
   * Named values for action; setAction takes any string and does not check it against these
   * constants.
   */
  public static final String GET = "get";
  public static final String DELETE = "delete";

  private UserInfo userAccount;
  private String clientId;

  private Country country;

  private int paymentMethod;
  private String action;

  private String language;

  public String getAction() {
    return action;
  }

  public void setAction(String val) {
    action = val;
  }

  public int getPaymentMethod() {
    return paymentMethod;
  }

  public void setPaymentMethod(int val) {
    paymentMethod = val;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String val) {
    clientId = val;
  }

  public UserInfo getUserAccount() {
    return userAccount;
  }

  public void setUserAccount(UserInfo val) {
    userAccount = val;
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country val) {
    country = val;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String val) {
    language = val;
  }

  @Override
  public String getParameters() {
    boolean login = false;
    String name = "";
    // The defaults cover the no-account case: empty name, a "false" credential flag and not logged
    // in. Null credentials also keep "false".
    String pwd = "false";

    if (userAccount != null) {
      name = userAccount.getUserName();

      if (userAccount.getCredentials() != null) {
        pwd = (!userAccount.getCredentials().equals("")) ? "true" : "false";
      }

      login = userAccount.isLoggedIn();
    }
    // country must be set. The login flag is followed directly by the internal country code with
    // no separator, so true with code X prints "trueX".
    return "RecurringPaymentRequestParameter(" + action + ", " + paymentMethod + ", " + clientId + ", " + name + ", " + pwd + ", "
        + login + country.getCountryInternalCode() + ", " + country.getSitecode() + ")";
  }
}
