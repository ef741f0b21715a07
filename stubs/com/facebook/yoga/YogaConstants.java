// Stand-in for Yoga, React Native's layout engine (com.facebook.yoga), which ships inside react-android.
package com.facebook.yoga;

public class YogaConstants {
    /** NaN, and Yoga's older undefined value 1E21 (or beyond), are undefined. */
    public static boolean isUndefined(float value) {
        return Float.isNaN(value) || Math.abs(value) >= 1E21F;
    }
}
