// Stands in for com.google.maps.android.clustering.ClusterManager (android-maps-utils): groups the
// items on a grid of 100-pixel cells at the camera's zoom and hands the groups to the renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Runs on the calling thread and renders at once; the real cluster() computes on a background
     * thread and renders afterwards.
     */
    public void cluster() {
        double world = 256 * Math.pow(2, Math.floor(map.getCameraPosition().zoom));
        Map<Long, Cluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            double sin = Math.sin(Math.toRadians(p.latitude));
            long x = (long) Math.floor((p.longitude / 360 + 0.5) * world / 100);
            long y = (long) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world / 100);
            cells.computeIfAbsent(x << 32 | (y & 0xffffffffL), k -> new Cluster<>()).items.add(item);
        }
        renderer.render(cells.values());
    }

    @Override
    public void onCameraIdle() {
        // Reclusters on every idle; the real manager, with a non-screen-based algorithm,
        // reclusters here only when the zoom has changed.
        cluster();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onMarkerClick(Marker marker) {
        Object shown = renderer.getShown(marker);
        if (shown instanceof Cluster) {
            return clusterClickListener != null && clusterClickListener.onClusterClick((Cluster<T>) shown);
        }
        return shown != null && itemClickListener != null && itemClickListener.onClusterItemClick((T) shown);
    }
}
