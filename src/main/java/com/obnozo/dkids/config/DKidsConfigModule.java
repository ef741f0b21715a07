/*
 * Supplies a fixed map of environment settings to JavaScript under the name DKidsConfig, plus a
 * list of enabled features read by reflection from BuildConfig.
 */
package com.obnozo.dkids.config;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableArray;
import com.obnozo.dkids.BuildConfig;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class DKidsConfigModule extends ReactContextBaseJavaModule {

  ReactApplicationContext reactContext;

  public DKidsConfigModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "DKidsConfig";
  }

  @Override
  @Nullable
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("envName", "production");
    constants.put("ottoApiUrl", "https://api.example");
    constants.put("ottoCanaryUrl", "https://api.example/geo");
    constants.put("evergentIFrameUrl", "https://web.example/");
    constants.put("evergentApiUrl", "https://rest.example/app");
    constants.put("catalogId", "PHL,SGP,ZAF,GBR,BRA,ARG,CHL,COL,MEX,LAT");
    // Entries are comma-separated code:id pairs, and a code with nothing after its colon maps to
    // an empty id.
    constants.put("monthlySubscriptionId",
        "PHL:aa_monthly_subscription_01,SGP:aa_monthly_subscription_05,ZAF:aa_monthly_subscription_06,GBR:aa_monthly_subscription_08,BRA:,ARG:,CHL:,COL:,MEX:,LAT:");
    constants.put("googleAnalyticsTrackerId", "UA-XXXXXXXXX-X");
    constants.put("appStoreId", "APP_STORE_ID");
    constants.put("appLinkUrl", "https://app-link.example//");

    // Feature flags: BuildConfig fields named FEATURE_* with value "1"
    WritableArray featureFlags = Arguments.createArray();
    // Reads every field declared in BuildConfig; a field named FEATURE_X whose value is the string
    // "1" adds "X", since substring(8) strips the eight-character FEATURE_ prefix.
    for (Field field : BuildConfig.class.getDeclaredFields()) {
      String name = field.getName();
      if (name.startsWith("FEATURE_")) {
        try {
          // A non-String value fails the cast and a non-static field fails get(null); both land in
          // the catch and that field is skipped.
          if (TextUtils.equals((String) field.get(null), "1")) {
            featureFlags.pushString(name.substring(8));
          }
        } catch (Exception err) {
          // ignore
        }
      }
    }
    constants.put("features", featureFlags);

    return constants;
  }
}
