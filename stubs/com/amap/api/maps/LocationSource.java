package com.amap.api.maps;

import android.location.Location;

/** Stand-in for AMap's LocationSource: where the map's blue dot takes its fixes from. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
