/*
 * Builds the React host and checks what the package registers with it and the constants
 * DKidsConfig exposes.
 */
package com.obnozo.dkids;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManager;
import com.obnozo.dkids.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DKidsPackageTest {
  private final ReactHost host = new ReactHost();

  @Test
  public void handsEveryModuleAndViewToTheHost() {
    List<String> names = new ArrayList<>();
    for (NativeModule module : host.modules) {
      names.add(module.getName());
    }
    for (ViewManager manager : host.managers) {
      names.add(manager.getName());
    }
    // Order counts: native modules come first, in the package's order, then view managers, and a
    // duplicate or extra name fails the equality.
    assertEquals(Arrays.asList("DKidsConfig", "RNDeviceInfo", "RNNewRelic", "RNPurchases", "RNBrightcoveOfflineManager",
        "BVLinearGradient", "BVRadialGradient", "RNBrightcovePlayer"), names);
  }

  @Test
  public void configListsTheFeatureFlagsEqualToOne() {
    Map<String, Object> constants = host.constants("DKidsConfig");
    ReadableArray features = (ReadableArray) constants.get("features");
    // Only one feature is enabled, so features holds a single name.
    assertEquals(1, features.size());
    assertEquals("KIDS_MODE", features.getString(0));
    assertEquals("production", constants.get("envName"));
    // monthlySubscriptionId is one comma-separated string; only its first entry is checked.
    List<String> entries = Arrays.asList(((String) constants.get("monthlySubscriptionId")).split(","));
    assertEquals("PHL:aa_monthly_subscription_01", entries.get(0));
  }
}
