/*
 * Checks the RNDeviceInfo module as JavaScript reaches it, through a ReactHost under Robolectric.
 * It reads the constants map and calls promise methods, whose outcome the host renders as
 * "resolve: value" or "reject: code message". Robolectric qualifiers and shadows change the screen
 * size, package meta-data and granted permissions, and fetchTrackerIds is called again after each
 * change, so its answer has to follow them.
 */
package com.obnozo.dkids.device;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.obnozo.dkids.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RNDeviceModuleTest {
  /**
   * JUnit builds a new instance for each test method, so every test gets its own host.
   */
  private final ReactHost host = new ReactHost();

  @Test
  public void constantsComeFromThePackageAndTheDevice() {
    Map<String, Object> constants = host.constants("RNDeviceInfo");
    assertEquals("1.0.0", constants.get("appVersion"));
    // Compared as an Integer, so a Long or String build number fails here.
    assertEquals(1, constants.get("buildNumber"));
    assertEquals("com.obnozo.dkids", constants.get("bundleId"));
    assertEquals("unknown", constants.get("carrier"));
    assertEquals("phone", constants.get("deviceType"));
    // The cast needs an array, not a List. An empty array passes, and each entry must be three
    // characters long, such as "eng".
    for (Object code : (Object[]) constants.get("preferredLanguageCodes")) {
      assertEquals(3, ((String) code).length());
    }
  }

  /**
   * The default qualifiers give "phone" above; Robolectric's "large" screen qualifier should turn
   * that into "tablet".
   */
  @Test
  @Config(qualifiers = "large")
  public void largeScreensAreTablets() {
    assertEquals("tablet", host.constants("RNDeviceInfo").get("deviceType"));
  }

  @Test
  public void trackerIdsCarryCleverTapsIdOnlyWithItsMetaDataAndPermission() {
    // An empty id shows as "name=," in the string. The first call therefore needs cleverTapId
    // empty while adid and kochavaId are set; the string doubles as the failure message.
    String ids = (String) host.promise("RNDeviceInfo", "fetchTrackerIds");
    assertTrue(ids, ids.contains("cleverTapId=,") && !ids.contains("adid=,") && !ids.contains("kochavaId=,"));
    // This PackageInfo is the one Robolectric's package manager serves, so meta-data set on it is
    // seen by the next call.
    ApplicationInfo info = shadowOf(host.application.getPackageManager())
        .getInternalMutablePackageInfo(host.application.getPackageName()).applicationInfo;
    info.metaData = new Bundle();
    info.metaData.putString("CLEVERTAP_ACCOUNT_ID", "account");
    info.metaData.putString("CLEVERTAP_TOKEN", "token");
    ids = (String) host.promise("RNDeviceInfo", "fetchTrackerIds");
    assertTrue(ids, ids.contains("cleverTapId=,"));
    shadowOf(host.application).grantPermissions(Manifest.permission.INTERNET);
    ids = (String) host.promise("RNDeviceInfo", "fetchTrackerIds");
    assertFalse(ids, ids.contains("cleverTapId=,"));
  }

  @Test
  public void ipAddressIsTheLastNonLoopbackAddress() throws Exception {
    // expected stays null when there is no non-loopback address, and the concatenation below then
    // yields "resolve: null". When there are several, the last address of the last interface wins,
    // IPv6 included.
    String expected = null;
    for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
        if (!address.getAddress().isLoopbackAddress()) {
          expected = address.getAddress().getHostAddress();
        }
      }
    }
    assertEquals("resolve: " + expected, host.promise("RNDeviceInfo", "getIPAddress"));
  }

  /**
   * The date is passed as 43200000f, which a float holds exactly: floats between 2^25 and 2^26 are
   * 4 apart, and 43,200,000 is a multiple of 4.
   */
  @Test
  public void currencyAndDateFollowTheDeviceFormats() {
    assertEquals("resolve: €4.99", host.promise("RNDeviceInfo", "getCurrency", 4.99f, "EUR"));
    assertEquals("reject: DEVICE_INFO_FORMAT_ERROR failed to format currency",
        host.promise("RNDeviceInfo", "getCurrency", 4.99f, "XYZ"));
    // Noon on 1 January 1970, UTC: the same day in every time zone within 12 hours.
    assertEquals("resolve: 1/1/70", host.promise("RNDeviceInfo", "getDate", 43200000f));
  }
}
