// Stands in for com.google.maps.android.clustering.view.DefaultClusterRenderer (android-maps-utils):
// a group of 4 or more items gets one marker, smaller groups a marker per item.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<Marker, Object> shown = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /**
     * Empty here, so a cluster gets a plain marker; the real renderer gives it a bubble icon
     * showing the item count.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        // Sets only the title; the real default also uses the snippet, or shows it as the title
        // when there is none.
        markerOptions.title(item.getTitle());
    }

    public void render(Collection<Cluster<T>> clusters) {
        for (Marker marker : shown.keySet()) marker.remove();
        shown.clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() < 4) {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    shown.put(map.addMarker(options), item);
                }
            } else {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                shown.put(map.addMarker(options), cluster);
            }
        }
    }

    public Object getShown(Marker marker) {
        return shown.get(marker);
    }
}
