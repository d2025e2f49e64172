// Stands in for com.google.android.gms.location.LocationRequest (Google Play services location, 20.x API).
package com.google.android.gms.location;

import android.os.SystemClock;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000;
    private long fastestInterval = 600000;
    private int numUpdates = Integer.MAX_VALUE;
    private long expirationTime = Long.MAX_VALUE;

    public int getPriority() { return priority; }
    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
    public long getInterval() { return interval; }
    /**
     * This leaves the fastest interval unchanged, while the real request sets it to a sixth of the
     * interval unless one was set explicitly.
     */
    public LocationRequest setInterval(long interval) { this.interval = interval; return this; }
    public long getFastestInterval() { return fastestInterval; }
    public LocationRequest setFastestInterval(long fastestInterval) { this.fastestInterval = fastestInterval; return this; }
    public int getNumUpdates() { return numUpdates; }
    public LocationRequest setNumUpdates(int numUpdates) { this.numUpdates = numUpdates; return this; }
    public long getExpirationTime() { return expirationTime; }

    public LocationRequest setExpirationDuration(long millis) {
        expirationTime = SystemClock.elapsedRealtime() + millis;
        return this;
    }
}
