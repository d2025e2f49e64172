/*
 * Holds the e-mail, country code, site code and language code for sending the verification e-mail
 * again. getParameters prints all four, and any unset field prints as "null".
 */
package com.telvinor.android.requests.parameters;

/**
 * Holds parameters for sending the verification e-mail again.
 */
public class ResendVerificationEmailRequestParameter implements RequestParameter {

  private String email;
  private String countryCode;
  private String siteCode;
  private String languageCode;

  public String getEmail() {
    return email;
  }

  public void setEmail(String val) {
    email = val;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String val) {
    countryCode = val;
  }

  public String getSiteCode() {
    return siteCode;
  }

  public void setSiteCode(String val) {
    siteCode = val;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public void setLanguageCode(String val) {
    languageCode = val;
  }

  @Override
  public String getParameters() {
    return "ResendVerificationEmailRequestParameter(" + email + ", " + countryCode + ", " + siteCode + ", " + languageCode + ")";
  }
}
