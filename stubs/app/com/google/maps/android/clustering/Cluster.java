// Stands in for com.google.maps.android.clustering.Cluster (android-maps-utils): items near each
// other, placed at their mean position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A class here; the library's Cluster is an interface.
 */
public class Cluster<T extends ClusterItem> {
    final List<T> items = new ArrayList<>();

    public LatLng getPosition() {
        double lat = 0, lng = 0;
        for (T item : items) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        return new LatLng(lat / items.size(), lng / items.size());
    }

    public List<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
