/*
 * Collects the inputs of an account creation through setters, and getParameters turns all of them
 * except the password into a log line.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for creating an account.
 */
public class CreateAccountRequestParameter implements RequestParameter {

  private String emailAddress;
  private String password;
  private String name;
  private Country country;
  private String languageCode;

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String val) {
    emailAddress = val;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String val) {
    password = val;
  }

  public String getName() {
    return name;
  }

  public void setName(String val) {
    name = val;
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country val) {
    country = val;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public void setLanguageCode(String val) {
    languageCode = val;
  }

  @Override
  public String getParameters() {
    // The password is left out of this text. The country must be set before this runs, because its
    // internal code is read; a null country throws NullPointerException.
    return "CreateAccountRequestParameter(" + emailAddress + ", " + name + ", " + country.getCountryInternalCode() + ", " + languageCode + ")";
  }
}
