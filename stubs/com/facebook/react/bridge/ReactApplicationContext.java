// Stand-in for React Native (the host that loads this plug-in): the served react-android needs its JS runtime
// and native libraries, which cannot load here. Plain stand-in of the Java surface this project calls.
package com.facebook.react.bridge;

import android.content.Context;

/** The context of the whole React instance, made on the Android application. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
