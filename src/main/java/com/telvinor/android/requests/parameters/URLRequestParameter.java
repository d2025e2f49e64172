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

  public String getLanguageCode() {
    return languageCode;
  }

  @Override
  public String getParameters() {
    return "URLRequestParameter(" + countryCode + ", " + languageCode + ")";
  }
}
