// Stands in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
// location): answers with the newest location that the platform's LocationManager has, every
// interval, until the request's number of updates or expiration is reached or it is removed.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, Runnable> updates = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // A null looper delivers on the main thread here, while the real client calls back on the
        // calling thread's looper.
        Handler target = looper == null ? handler : new Handler(looper);
        Runnable tick = new Runnable() {
            int count;

            @Override
            public void run() {
                Location location = newestLocation();
                if (location != null) {
                    count++;
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }
                if (updates.get(callback) != this) return;
                // Only the interval, update count and expiration are used here; priority and
                // fastest interval are ignored, though the real client honours them.
                if (count < request.getNumUpdates() && SystemClock.elapsedRealtime() < request.getExpirationTime()) {
                    target.postDelayed(this, request.getInterval());
                } else {
                    updates.remove(callback);
                }
            }
        };
        updates.put(callback, tick);
        target.post(tick);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        updates.remove(callback);
    }

    @SuppressWarnings("MissingPermission")
    private Location newestLocation() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }
}
