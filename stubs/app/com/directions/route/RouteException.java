// Stands in for com.directions.route.RouteException (Google-Directions-Android).
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
