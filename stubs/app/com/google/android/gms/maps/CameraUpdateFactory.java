// Stands in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps).
// Pixels are converted with the Web Mercator scale of 256 * 2^zoom pixels for the whole world.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /**
     * Scrolls north and east regardless of bearing and tilt, unlike the real map, which scrolls
     * along the rotated screen's axes.
     */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(current -> {
            double world = 256 * Math.pow(2, current.zoom);
            double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(current.target.latitude) / 2)) - yPixel / world * 2 * Math.PI;
            LatLng target = new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2),
                    current.target.longitude + xPixel / world * 360);
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        });
    }
}
