// Stands in for com.google.android.gms.maps.UiSettings (Google Play services maps): the switches
// are kept as plain state, nothing is drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, zoomControls, myLocationButton = true, mapToolbar = true, gestures = true;

    /**
     * Only stores one flag that nothing here reads; the real UiSettings sets each gesture switch
     * (scroll, zoom, tilt, rotate).
     */
    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
