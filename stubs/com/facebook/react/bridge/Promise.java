// Stand-in for React Native (the host that loads this plug-in): the served react-android needs its JS runtime
// and native libraries, which cannot load here. Plain stand-in of the Java surface this project calls.
package com.facebook.react.bridge;

/** The host hands one in for each promise-returning module call. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable reason);
}
