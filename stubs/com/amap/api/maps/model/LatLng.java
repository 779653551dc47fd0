package com.amap.api.maps.model;

/** Stand-in for AMap's LatLng: a latitude and longitude in degrees. */
public class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        // No clamping or wrapping here, unlike AMap's LatLng.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
