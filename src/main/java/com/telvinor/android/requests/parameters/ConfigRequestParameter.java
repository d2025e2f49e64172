package com.telvinor.android.requests.parameters;

/**
 * Holds parameters for the countries data request, which has none.
 */
public class ConfigRequestParameter implements RequestParameter {

  @Override
  public String getParameters() {
    return "ConfigRequestParameter()";
  }
}
