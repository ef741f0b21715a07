package com.obnozo.dkids.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.obnozo.dkids.example.ReactHost.array;
import static com.obnozo.dkids.example.ReactHost.map;

/**
 * The example: React Native's part for each job, printing what comes back. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DKidsExample {
  private final ReactHost host = new ReactHost();

  private static void print(String job, Object result) {
    System.out.println(job + ": " + result);
  }

  @Test
  public void run() {
    print("0 modules", host.modules.size() + " " + names());
    host.resume();

    print("1 DKidsConfig constants", host.constants("DKidsConfig"));
    print("2 RNDeviceInfo constants", host.constants("RNDeviceInfo"));
    print("3 fetchTrackerIds", host.promise("RNDeviceInfo", "fetchTrackerIds"));
    print("4 getIPAddress", host.promise("RNDeviceInfo", "getIPAddress"));
    print("5 getCurrency(4.99, EUR)", host.promise("RNDeviceInfo", "getCurrency", 4.99f, "EUR"));
    print("5 getCurrency(4.99, XYZ)", host.promise("RNDeviceInfo", "getCurrency", 4.99f, "XYZ"));
    print("6 getDate(0)", host.promise("RNDeviceInfo", "getDate", 0f));

    print("7 sendEvent", host.promise("RNNewRelic", "sendEvent", "Playback", "start", map("videoId", "v1")));
    print("7 sendEvent(null attributes)", host.promise("RNNewRelic", "sendEvent", "Playback", "start", null));
    Object interaction = host.promise("RNNewRelic", "startInteraction", "browse");
    print("8 startInteraction", interaction);
    host.call("RNNewRelic", "endInteraction", String.valueOf(interaction).replace("resolve: ", ""));
    host.call("RNNewRelic", "setAttribute", "profile", "kid");
    host.call("RNNewRelic", "removeAttribute", "profile");
    print("9 setAttribute/removeAttribute", "done");

    View linear = host.createView("BVLinearGradient", map(
        "colors", array(0xFFFF0000, 0xFF0000FF), "locations", array(0, 1),
        "startPoint", map("x", 0, "y", 0), "endPoint", map("x", 1, "y", 0), "borderRadius", 8));
    print("10 BVLinearGradient pixels (left, right)", pixels(linear));
    View radial = host.createView("BVRadialGradient", map(
        "colors", array(0xFFFFFFFF, 0xFF000000), "locations", array(0, 1),
        "startPoint", map("x", 0.5, "y", 0.5), "cssSize", "closest-side"));
    print("11 BVRadialGradient pixels (centre, edge)", pixels(radial));

    host.call("RNPurchases", "connect");
    print("12 canMakePayments", host.callback("RNPurchases", "canMakePayments"));
    print("13 loadProducts", host.callback("RNPurchases", "loadProducts", array("aa_monthly_subscription_01")));
    print("14 purchaseProduct", host.promise("RNPurchases", "purchaseProduct", "aa_monthly_subscription_01"));
    host.call("RNPurchases", "restorePurchases");
    print("14-15 events", host.jsCalls());
  }

  private String names() {
    StringBuilder names = new StringBuilder();
    for (NativeModule module : host.modules) {
      names.append(module.getName()).append(' ');
    }
    for (ViewManager manager : host.managers) {
      names.append(manager.getName()).append(' ');
    }
    return names.toString().trim();
  }

  /** Lays the view out at 200x100 and draws it; the colours of two of its pixels. */
  static String pixels(View view) {
    view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 200, 100);
    Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return String.format("#%08X #%08X", bitmap.getPixel(100, 50), bitmap.getPixel(199, 50));
  }
}
