package com.amap.api.maps;

import android.content.Context;

/**
 * Stand-in for AMap's map SDK (a renderer, not rebuilt here): it keeps what the app sets and
 * draws nothing. The privacy calls have nothing to guard in it.
 */
public class MapsInitializer {
    /**
     * Empty in this stub, while AMap records the choice.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
