package com.obnozo.dkids;

import com.obnozo.dkids.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DKidsPackageTest {
  private final ReactHost host = new ReactHost();

  @Test
  public void handsEveryModuleAndViewToTheHost() {
    for (String name : Arrays.asList("DKidsConfig", "RNDeviceInfo", "RNNewRelic", "RNPurchases", "RNBrightcoveOfflineManager")) {
      assertEquals(name, host.module(name).getName());
    }
    for (String name : Arrays.asList("BVLinearGradient", "BVRadialGradient", "RNBrightcovePlayer")) {
      assertEquals(name, host.manager(name).getName());
    }
    assertEquals(5, host.modules.size());
    assertEquals(3, host.managers.size());
  }

  @Test
  public void configListsTheFeatureFlagsEqualToOne() {
    Map<String, Object> constants = host.constants("DKidsConfig");
    assertEquals(Arrays.<Object>asList("KIDS_MODE"), ((com.facebook.react.bridge.ReadableArray) constants.get("features")).toArrayList());
    assertEquals("production", constants.get("envName"));
    List<String> entries = Arrays.asList(((String) constants.get("monthlySubscriptionId")).split(","));
    assertEquals("PHL:aa_monthly_subscription_01", entries.get(0));
  }
}
