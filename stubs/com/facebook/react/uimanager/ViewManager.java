// Stand-in for React Native (the host that loads this plug-in): the served react-android needs its JS runtime
// and native libraries, which cannot load here. Plain stand-in of the Java surface this project calls.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import javax.annotation.Nullable;

/** Makes the native view of one JavaScript component class and applies its props by @ReactProp name. */
public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void onDropViewInstance(T view) {
    }

    public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    /** Calls the setter of each prop in the map, in order; a null value passes the annotation's default. */
    public void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String name = keys.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                ReactPropGroup group = method.getAnnotation(ReactPropGroup.class);
                try {
                    if (prop != null && prop.name().equals(name)) {
                        // Doubles always get 0.0 when null, since this ReactProp has no
                        // defaultDouble. Boxed setter types such as Integer fall through to
                        // getArray, while React Native reads them and passes null for a removed
                        // prop.
                        method.invoke(this, view, value(method.getParameterTypes()[1], props, name,
                            prop.defaultBoolean(), prop.defaultInt(), prop.defaultFloat(), 0.0));
                    } else if (group != null && Arrays.asList(group.names()).contains(name)) {
                        // Group setters with an int value get 0 when null; React Native's
                        // ReactPropGroup also has defaultInt and defaultDouble.
                        method.invoke(this, view, Arrays.asList(group.names()).indexOf(name),
                            value(method.getParameterTypes()[2], props, name,
                                false, 0, group.defaultFloat(), 0.0));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Error while updating prop " + name, e.getCause());
                }
            }
        }
    }

    private static Object value(Class<?> type, ReadableMap props, String name,
                                boolean defaultBoolean, int defaultInt, float defaultFloat, double defaultDouble) {
        boolean isNull = props.isNull(name);
        if (type == boolean.class) {
            return isNull ? defaultBoolean : props.getBoolean(name);
        } else if (type == int.class) {
            return isNull ? defaultInt : props.getInt(name);
        } else if (type == float.class) {
            return isNull ? defaultFloat : (float) props.getDouble(name);
        } else if (type == double.class) {
            return isNull ? defaultDouble : props.getDouble(name);
        } else if (type == String.class) {
            return props.getString(name);
        } else if (type == ReadableMap.class) {
            return props.getMap(name);
        }
        return props.getArray(name);
    }
}
