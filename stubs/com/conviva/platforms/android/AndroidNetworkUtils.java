// Stand-in for the Conviva 2.x Android SDK (the service serves 4.x, another API): only what this project calls.
package com.conviva.platforms.android;

public class AndroidNetworkUtils {
    // No Context reaches this call, so the signal strength is never known here: 1000 is the
    // "unknown" value (a real reading would be a negative dBm figure).
    public static double getSignalStrength() {
        return 1000;
    }
}
