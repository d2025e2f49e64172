// Stands in for com.google.maps.android.PolyUtil (android-maps-utils): point-in-polygon on the
// sphere. Edges are rhumb lines (straight in Mercator), or great circles when geodesic.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {
    private PolyUtil() {
    }

    /**
     * Counts the edges that cross the point's meridian north of it; an odd count is inside.
     */
    public static boolean containsLocation(double latitude, double longitude, List<LatLng> polygon, boolean geodesic) {
        int size = polygon.size();
        if (size == 0) return false;
        double lat = Math.toRadians(latitude);
        boolean inside = false;
        LatLng previous = polygon.get(size - 1);
        for (LatLng point : polygon) {
            double lat1 = Math.toRadians(previous.latitude), lat2 = Math.toRadians(point.latitude);
            double lng1 = wrap(Math.toRadians(previous.longitude - longitude));
            double lng2 = wrap(Math.toRadians(point.longitude - longitude));
            previous = point;
            if ((lng1 <= 0) == (lng2 <= 0) || Math.abs(lng1 - lng2) >= Math.PI) continue;
            double crossing;
            if (geodesic) {
                crossing = Math.atan((Math.tan(lat1) * Math.sin(lng2) - Math.tan(lat2) * Math.sin(lng1)) / Math.sin(lng2 - lng1));
            } else {
                double y1 = mercator(lat1), y2 = mercator(lat2);
                crossing = 2 * Math.atan(Math.exp(y1 + (y2 - y1) * -lng1 / (lng2 - lng1))) - Math.PI / 2;
            }
            if (crossing > lat) inside = !inside;
        }
        return inside;
    }

    private static double wrap(double lng) {
        return lng - 2 * Math.PI * Math.floor((lng + Math.PI) / (2 * Math.PI));
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }
}
