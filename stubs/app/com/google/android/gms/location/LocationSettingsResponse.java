// Stands in for com.google.android.gms.location.LocationSettingsResponse (Google Play services location).
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
