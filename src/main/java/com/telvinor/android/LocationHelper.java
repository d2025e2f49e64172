/*
 * Asks for a single high-accuracy location fix for one activity and reports it once through
 * updateWithLocation. getGeoLocation starts the request, or asks for permission first, whose
 * answer comes back through permissionGrantedCallback. A fix and a 30-second timer race each
 * other. Whichever comes first goes through deliver, which stops the other, so a request ends in
 * at most one delivery. The two flags from getGeoLocation are kept in fields and passed along
 * unchanged.
 */
package com.telvinor.android;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.telvinor.android.activity.TakeawayActivity;

/**
 * Gets one location fix for a screen and hands it to updateWithLocation. Without a fix in time
 * the screen gets the 0/0 coordinates that mean "no location".
 */
public class LocationHelper {

    /**
     * Milliseconds: used both as the request's expiration and as the delay of the fallback
     * delivery of 0/0.
     */
    private static final long TIMEOUT = 30000;

    private final TakeawayActivity activity;
    private final FusedLocationProviderClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main handler. If it fires, the screen gets 0/0 instead of a fix.
     */
    private final Runnable timeout = () -> deliver(0, 0);
    private LocationCallback callback;
    private boolean updateRestaurantList;
    private boolean updateInBackground;

    public LocationHelper(TakeawayActivity activity) {
        this.activity = activity;
        client = LocationServices.getFusedLocationProviderClient(activity);
    }

    /**
     * Without permission, nothing is requested here; the location request starts only when the
     * permission answer reaches permissionGrantedCallback.
     */
    public void getGeoLocation(boolean updateRestaurantList, boolean updateInBackground) {
        this.updateRestaurantList = updateRestaurantList;
        this.updateInBackground = updateInBackground;

        if (activity.hasLocationPermission()) {
            requestLocation();
        } else {
            activity.requestPermissions(TakeawayActivity.CALLBACK_USE_LISTENER);
        }
    }

    public void permissionGrantedCallback(int requestCode, boolean granted) {
        // A denied permission, or the remove-updates request code, ends any running request
        // instead of starting one.
        if (granted && requestCode != TakeawayActivity.CALLBACK_REMOVE_UPDATES) {
            requestLocation();
        } else {
            stopLocationRequest();
        }
    }

    private void requestLocation() {
        // Clears an earlier callback and pending timer first, so a repeated call replaces the
        // running request rather than adding a second delivery.
        stopLocationRequest();
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                // A result without a location is ignored, and the timer stays armed.
                if (location != null) {
                    activity.getDataset().setCurrentGeoLocation(location);
                    deliver(location.getLatitude(), location.getLongitude());
                }
            }
        };
        client.requestLocationUpdates(new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setNumUpdates(1)
                .setExpirationDuration(TIMEOUT), callback, Looper.getMainLooper());
        // The timer starts after the request is registered. It is cancelled by deliver or by
        // stopLocationRequest.
        handler.postDelayed(timeout, TIMEOUT);
    }

    private void deliver(double latitude, double longitude) {
        // Stopping first removes both the timer and the callback, so a late fix after a timeout,
        // or a timeout after a fix, cannot deliver twice.
        stopLocationRequest();
        activity.updateWithLocation(latitude, longitude, updateRestaurantList, null, updateInBackground);
    }

    public void stopLocationRequest() {
        handler.removeCallbacks(timeout);
        if (callback != null) {
            client.removeLocationUpdates(callback);
            callback = null;
        }
    }

    public void destroy() {
        stopLocationRequest();
    }
}
