package com.telvinor.android.requests.parameters;

/**
 * The values of a request, written out for logging.
 */
public interface RequestParameter {
  String getParameters();
}
