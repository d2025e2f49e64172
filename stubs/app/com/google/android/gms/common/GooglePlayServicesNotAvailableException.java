// Stands in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Google Play services).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services error " + errorCode);
    }
}
