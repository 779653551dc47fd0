/*
 * Setters here only store the value and change nothing on screen, unlike AMap, whose setters
 * change the controls shown on the map.
 */
package com.amap.api.maps;

/** Stand-in for AMap's UiSettings: keeps the map controls that the app sets. */
public class UiSettings {
    private boolean compassEnabled, scaleControlsEnabled, myLocationButtonEnabled = true;
    private int zoomPosition, logoPosition;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public boolean isScaleControlsEnabled() {
        return scaleControlsEnabled;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public int getZoomPosition() {
        return zoomPosition;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public int getLogoPosition() {
        return logoPosition;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
