// Stands in for com.directions.route.Routing (Google-Directions-Android, which asks the Google
// Directions service): the route is computed here as the straight line through the waypoints,
// reported on the main thread.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {
    private final List<LatLng> waypoints;
    private final RoutingListener listener;

    private Routing(List<LatLng> waypoints, RoutingListener listener) {
        this.waypoints = waypoints;
        this.listener = listener;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onRoutingStart();
            if (waypoints.size() < 2) {
                listener.onRoutingFailure(new RouteException("At least 2 waypoints are needed"));
                return;
            }
            ArrayList<Route> routes = new ArrayList<>();
            routes.add(new Route(waypoints));
            listener.onRoutingSuccess(routes, 0);
        });
    }

    public static class Builder {
        private List<LatLng> waypoints = new ArrayList<>();
        private RoutingListener listener;

        /**
         * The travel mode and key are ignored here, while the real builder puts both into its
         * Directions request.
         */
        public Builder travelMode(TravelMode travelMode) {
            return this;
        }

        public Builder key(String key) {
            return this;
        }

        public Builder waypoints(LatLng... points) {
            waypoints = new ArrayList<>(Arrays.asList(points));
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Routing build() {
            return new Routing(waypoints, listener);
        }
    }
}
