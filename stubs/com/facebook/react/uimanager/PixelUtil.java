// Stand-in for React Native (the host that loads this plug-in): the served react-android needs its JS runtime
// and native libraries, which cannot load here. Plain stand-in of the Java surface this project calls.
package com.facebook.react.uimanager;

import android.content.res.Resources;

public class PixelUtil {
    /** Density-independent pixels to the screen's pixels. */
    public static float toPixelFromDIP(float value) {
        // Reads the system density; React Native's reads its own window display metrics instead.
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
