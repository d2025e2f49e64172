// Stands in for com.google.android.gms.location.SettingsClient (Google Play services location):
// the settings are satisfied when the platform's LocationManager has location turned on, with GPS
// for a high accuracy request.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final LocationManager manager;

    SettingsClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean satisfied = manager.isLocationEnabled();
        for (LocationRequest locationRequest : request.requests) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                satisfied &= manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        return satisfied
                ? new Task<>(new LocationSettingsResponse(), null)
                : new Task<>(null, new IllegalStateException("Location settings are not satisfied"));
    }
}
