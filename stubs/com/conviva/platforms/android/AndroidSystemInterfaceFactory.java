// Stand-in for the Conviva 2.x Android SDK (the service serves 4.x, another API): only what this project calls.
package com.conviva.platforms.android;

import android.content.Context;

import com.conviva.api.system.SystemInterface;

public class AndroidSystemInterfaceFactory {
    /**
     * The context is ignored and an empty SystemInterface is returned, unlike Conviva, whose
     * factory builds Android services from it.
     */
    public static SystemInterface buildSecure(Context context) {
        return new SystemInterface();
    }
}
