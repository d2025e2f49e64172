/*
 * Holds the e-mail, country and language of a password reset and logs them through getParameters.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.repositories.config.country.Country;

/**
 * Holds parameters for the password reset request.
 */
public class ResetPasswordRequestParameter implements RequestParameter {

  private String email;
  private Country country;
  private String language;

  public String getEmail() {
    return email;
  }

  public void setEmail(String val) {
    email = val;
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
    // This reads the country's internal code, so the country must be set first or it throws
    // NullPointerException.
    return "ResetPasswordRequestParameter(" + email + ", " + country.getCountryInternalCode() + ", " + language + ")";
  }
}
