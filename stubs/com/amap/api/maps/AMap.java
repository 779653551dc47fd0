package com.amap.api.maps;

import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * Stand-in for AMap's map: keeps the map type, the camera, the my-location state and the
 * LocationSource, which it activates when my-location is enabled; the last location handed to
 * it is the blue dot.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    private final UiSettings uiSettings = new UiSettings();
    OnMapTouchListener touchListener;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Jumps straight to the new position, unlike AMap, which animates the camera there over time.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        myLocation = location;
                    }
                });
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        return myLocation;
    }
}
