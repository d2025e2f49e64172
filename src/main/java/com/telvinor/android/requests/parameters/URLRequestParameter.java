/*
 * Carries a country code and a language code, each set on its own, and prints both in
 * getParameters.
 */
package com.telvinor.android.requests.parameters;

/**
 * Holds parameters for the URL request.
 */
public class URLRequestParameter implements RequestParameter {

  private String countryCode;
  private String languageCode;

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String val) {
    countryCode = val;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public void setLanguageCode(String val) {
    languageCode = val;
  }

  @Override
  public String getParameters() {
    return "URLRequestParameter(" + countryCode + ", " + languageCode + ")";
  }
}
