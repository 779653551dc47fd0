package com.amap.api.maps.model;

/** Stand-in for AMap's MyLocationStyle: how the blue dot shows and how often it moves. */
public class MyLocationStyle {
    private int myLocationType;
    /**
     * Starts at 0 here, while AMap defaults to 1000 ms.
     */
    private long interval;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }
}
