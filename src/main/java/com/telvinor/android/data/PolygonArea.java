/*
 * Stores a polygon's corners in the order they were added and hands them back as Google Maps
 * LatLng points.
 */
package com.telvinor.android.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PolygonArea implements Serializable {
    private long id;
    /**
     * Each entry holds latitude at index 0 and longitude at index 1. getAsPolygon builds a new
     * LatLng list on every call, so changing the returned list does not change this area.
     */
    private final ArrayList<double[]> points = new ArrayList<>();

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public void addPoint(double latitude, double longitude) {
        points.add(new double[]{latitude, longitude});
    }

    public List<LatLng> getAsPolygon() {
        List<LatLng> polygon = new ArrayList<>();
        for (double[] point : points) {
            polygon.add(new LatLng(point[0], point[1]));
        }
        return polygon;
    }
}
