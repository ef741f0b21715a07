/*
 * Stands in for React Native's runtime so that DKidsPackage's modules and view managers can run on
 * the JVM: a React context on the Robolectric application, a resumed activity, and every module
 * and manager built once. Module calls are found by name and run in order on one background
 * thread, then the main looper is drained so posted work finishes. Promise and callback answers
 * are caught in one-element arrays and awaited by running the main looper. Calls handed to
 * JavaScript are read back from the context's record, and the static helpers build
 * JavaScript-shaped props and lay out and draw views.
 */
package com.obnozo.dkids.example;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.obnozo.dkids.DKidsPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays React Native's part, and no more, for the example and the tests: a ReactApplicationContext
 * on the Android application, the modules and view managers from DKidsPackage, module methods
 * called by name off the main thread, props applied through the view manager by name, and what the
 * modules hand to JavaScript read back.
 */
public class ReactHost {
  public final Application application = RuntimeEnvironment.getApplication();
  /**
   * setup() drives the activity through create, start and resume, so it is ready to host views.
   */
  public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  public final ReactApplicationContext context = new ReactApplicationContext(application);
  public final List<NativeModule> modules;
  public final List<ViewManager> managers;
  /**
   * A single thread keeps module calls strictly in order, one at a time, like React Native's
   * native modules thread.
   */
  private final ExecutorService mNativeModulesThread = Executors.newSingleThreadExecutor();

  public ReactHost() {
    // React Native's host initializes Fresco when it starts; SoLoader's test mode lets it load on the JVM.
    SoLoader.setInTestMode();
    Fresco.initialize(application);
    DKidsPackage dkidsPackage = new DKidsPackage();
    // Modules and managers are built once and share this context, so their state persists for the
    // host's whole life.
    modules = dkidsPackage.createNativeModules(context);
    managers = dkidsPackage.createViewManagers(context);
  }

  /** The activity resumes: the host tells the React instance. */
  public void resume() {
    // Can be called again after onHostDestroy to give the context an active host once more.
    context.onHostResume(activity);
  }

  public NativeModule module(String name) {
    // Linear search; the first module with that name wins, and an unknown name throws.
    for (NativeModule module : modules) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    throw new IllegalArgumentException("No module " + name);
  }

  public ViewManager manager(String name) {
    for (ViewManager manager : managers) {
      if (manager.getName().equals(name)) {
        return manager;
      }
    }
    throw new IllegalArgumentException("No view manager " + name);
  }

  public Map<String, Object> constants(String name) {
    // Throws ClassCastException if the module does not extend BaseJavaModule.
    return ((BaseJavaModule) module(name)).getConstants();
  }

  /** Calls a @ReactMethod on the native modules thread, as JavaScript's call reaches it. */
  public void call(String moduleName, String methodName, Object... args) {
    NativeModule module = module(moduleName);
    // getMethods includes inherited public methods. The first one with the name and @ReactMethod
    // is used, so overloads are not told apart, and args must match its parameters in count and
    // boxed types.
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
        Future<?> done = mNativeModulesThread.submit(() -> {
          method.invoke(module, args);
          return null;
        });
        try {
          done.get();
        } catch (Exception e) {
          // ExecutionException wraps the InvocationTargetException from invoke, so the rethrown
          // cause still holds the module's own exception one level down.
          throw new RuntimeException(e.getCause());
        }
        // Draining the main looper after the call lets work the module posted there run before the
        // caller reads anything.
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
  }

  /** Calls a promise method; the promise is the last argument. Returns "resolve: value" or "reject: ...". */
  public Object promise(String moduleName, String methodName, Object... args) {
    // The anonymous promise writes its answer here; resolve(null) still gives the non-null string
    // "resolve: null", so await stops.
    final Object[] result = new Object[1];
    Promise promise = new Promise() {
      @Override
      public void resolve(Object value) {
        result[0] = "resolve: " + value;
      }

      @Override
      public void reject(String code, String message) {
        result[0] = "reject: " + code + " " + message;
      }

      @Override
      public void reject(Throwable reason) {
        result[0] = "reject: " + reason;
      }
    };
    // The promise becomes the extra last argument, for example ("4.99f", "EUR", promise) for
    // getCurrency.
    Object[] all = Arrays.copyOf(args, args.length + 1);
    all[args.length] = promise;
    call(moduleName, methodName, all);
    return await(result);
  }

  /** Calls a callback method; the callback is the last argument. Returns the callback's arguments. */
  public List<Object> callback(String moduleName, String methodName, Object... args) {
    final Object[] result = new Object[1];
    Object[] all = Arrays.copyOf(args, args.length + 1);
    // The answer is the callback's arguments as a list; a call with no arguments gives an empty
    // list, which still ends the wait.
    all[args.length] = (Callback) (values) -> result[0] = Arrays.asList(values);
    call(moduleName, methodName, all);
    return (List<Object>) await(result);
  }

  /** Runs the main looper until an answer arrives (network answers come back on it), for at most 10 s. */
  public Object await(Object[] result) {
    // Waits up to 10 s of wall-clock time, polling every 5 ms; if nothing answers, the result is
    // null, and an interrupt ends the wait early.
    long end = System.currentTimeMillis() + 10000;
    while (result[0] == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        break;
      }
    }
    return result[0];
  }

  /** Makes a view of a JavaScript component class in the activity and applies its props. */
  public View createView(String className, ReadableMap props) {
    ViewManager manager = manager(className);
    // The themed context carries the activity, so the view is built as a child of the activity's
    // context.
    View view = manager.createView(new ThemedReactContext(context, activity));
    manager.updateProperties(view, props);
    return view;
  }

  /** The calls the modules and views handed to JavaScript, as "module.method args". */
  public List<String> jsCalls() {
    List<String> calls = new ArrayList<>();
    for (ReactContext.JSCall call : context.getJSCalls()) {
      // Arrays.toString prints the arguments' contents; nested maps print with their own toString.
      calls.add(call.module + "." + call.method + " " + Arrays.toString(call.args));
    }
    return calls;
  }

  /** The view events handed to JavaScript since the given count of calls, as "name {event}". */
  public List<String> viewEvents(int since) {
    List<ReactContext.JSCall> calls = context.getJSCalls();
    List<String> events = new ArrayList<>();
    // since must be a count taken from jsCalls().size() earlier; a larger value makes subList
    // throw.
    for (ReactContext.JSCall call : calls.subList(since, calls.size())) {
      // Every call after since is read as a view event whose second argument is the event name and
      // third is the event; calls with fewer than three arguments throw.
      events.add(call.args[1] + " " + call.args[2]);
    }
    return events;
  }

  /** The host's layout pass: the view measured and laid out at the given size. */
  public static void layout(View view, int width, int height) {
    // EXACTLY specs force the measured size to width by height whatever the view asks for.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
  }

  /** The view laid out at 200x100 and drawn. */
  public static Bitmap draw(View view) {
    layout(view, 200, 100);
    // The bitmap matches the 200x100 layout, so getPixel works for x from 0 to 199 and y from 0 to
    // 99.
    Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** A native event's properties, keys and values in turn, as a player's renderer sends them. */
  public static Map<String, Object> props(Object... keysAndValues) {
    Map<String, Object> props = new HashMap<>();
    // Arguments come in key-value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
    // last key.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      props.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return props;
  }

  /** A JavaScript object: keys and values in turn; nested maps, lists and numbers as JS gives them. */
  public static WritableMap map(Object... keysAndValues) {
    WritableMap map = Arguments.createMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      String key = (String) keysAndValues[i];
      Object value = keysAndValues[i + 1];
      if (value == null) {
        map.putNull(key);
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Number) {
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof WritableMap) {
        map.putMap(key, (WritableMap) value);
      } else {
        // Anything that is not null, a String, a Boolean, a Number or a map is cast to
        // WritableArray, and throws if it is not one.
        map.putArray(key, (WritableArray) value);
      }
    }
    return map;
  }

  /** A JavaScript array of strings, numbers or objects. */
  public static WritableArray array(Object... values) {
    WritableArray array = Arguments.createArray();
    for (Object value : values) {
      if (value instanceof String) {
        array.pushString((String) value);
      } else if (value instanceof Number) {
        array.pushDouble(((Number) value).doubleValue());
      } else {
        array.pushMap((WritableMap) value);
      }
    }
    return array;
  }
}
