/*
 * Forwards New Relic agent calls from JavaScript as a React Native module, sending custom events,
 * interactions and session attributes straight to the static NewRelic API. sendEvent and
 * startInteraction answer through a Promise, and the id that startInteraction resolves is the one
 * endInteraction takes back.
 */
package com.obnozo.dkids.newrelic;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.newrelic.agent.android.NewRelic;

import java.util.Map;

public class RNNewRelicModule extends ReactContextBaseJavaModule {
    public RNNewRelicModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name, so changing TAG renames it there.
        return TAG;
    }

    @ReactMethod
    public void sendEvent(String eventType, String eventName, ReadableMap attributes, Promise promise) {
        try {
            // A null map, or a failure in conversion or recording, lands in the catch and rejects
            // the promise instead of resolving "Done".
            Map attrsMap = attributes.toHashMap();
            NewRelic.recordCustomEvent(eventType, eventName, attrsMap);
            promise.resolve("Done");
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void startInteraction(String actionName, Promise promise) {
        String interactionId = NewRelic.startInteraction(actionName);
        promise.resolve(interactionId);
        Log.e(TAG, "Start " + actionName + "(" + interactionId + ")");
    }

    @ReactMethod
    public void endInteraction(String interactionId) {
        NewRelic.endInteraction(interactionId);
        Log.e(TAG, "End " + interactionId);
    }

    @ReactMethod
    public void setAttribute(String name, String value) {
        NewRelic.setAttribute(name, value);
    }

    @ReactMethod
    public void removeAttribute(String name) {
        NewRelic.removeAttribute(name);
    }

    private Context reactContext;
    private static final String TAG = "RNNewRelic";
}
