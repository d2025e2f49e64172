// Stands in for com.directions.route.AbstractRouting (Google-Directions-Android, a directions
// service client).
package com.directions.route;

public abstract class AbstractRouting {
    public enum TravelMode {
        BIKING
    }
}
