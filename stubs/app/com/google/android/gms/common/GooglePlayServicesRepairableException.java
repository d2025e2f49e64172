// Stands in for com.google.android.gms.common.GooglePlayServicesRepairableException (Google Play services).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode) {
        super("Google Play services error " + errorCode);
    }
}
