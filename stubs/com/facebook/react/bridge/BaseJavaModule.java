// Stand-in for React Native (the host that loads this plug-in): the served react-android needs its JS runtime
// and native libraries, which cannot load here. Plain stand-in of the Java surface this project calls.
package com.facebook.react.bridge;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class BaseJavaModule implements NativeModule {
    /** Constants handed to JavaScript once, when the module is loaded. */
    public @Nullable Map<String, Object> getConstants() {
        return null;
    }
}
