/*
 * Reports device and app details to JavaScript as the RNDeviceInfo module: getConstants gathers
 * facts such as version, carrier, device type and languages, while the promise-based methods fetch
 * tracker identifiers, the IP address, and locale-formatted currency and date strings. The private
 * helpers feed these: isTablet and supportsHdpiImages classify the device for the constants,
 * getAdid supplies the advertising id to fetchTrackerIds, and getInetAddresses lists interface
 * addresses for getIPAddress. Lookups that can fail fall back to defaults or empty strings, except
 * the formatting methods, which reject their promise.
 */
package com.obnozo.dkids.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;
import com.kochava.base.Tracker;

import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

public class RNDeviceModule extends ReactContextBaseJavaModule {

  private static final String TAG = "RNDeviceModule";

  /**
   * Kept for system services, package lookup and tracker SDK calls made after construction.
   */
  ReactApplicationContext reactContext;

  public RNDeviceModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNDeviceInfo";
  }

  @Override
  @Nullable
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    PackageManager packageManager = this.reactContext.getPackageManager();
    String packageName = this.reactContext.getPackageName();

    // defaults
    constants.put("appVersion", "not available");
    // Placeholders that stay in the map if the package lookup below throws NameNotFoundException.
    constants.put("buildNumber", 0);
    constants.put("bundleId", packageName);
    constants.put("timeZone", TimeZone.getDefault().getID());

    try {
      PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
      constants.put("appVersion", pInfo.versionName);
      constants.put("buildNumber", pInfo.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      // use defaults
      e.printStackTrace();
    }

    TelephonyManager manager = (TelephonyManager) this.reactContext.getSystemService(Context.TELEPHONY_SERVICE);
    String carrierName = manager != null ? manager.getNetworkOperatorName() : null;
    // Reports "unknown" when there is no TelephonyManager or the operator name is null or empty.
    constants.put("carrier", carrierName == null || TextUtils.isEmpty(carrierName) ? "unknown" : carrierName);
    constants.put("modelNumber", Build.MODEL);
    constants.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
    constants.put("deviceType", isTablet() ? "tablet" : "phone");
    constants.put("uniqueId", InstanceID.getInstance(this.reactContext).getId());
    constants.put("uniqueIdSource", "instance");

    Set<String> locales = new HashSet<>();
    // Each non-empty system asset locale is reduced to its three-letter language code; the set
    // drops duplicates, and a locale with no such code throws MissingResourceException and is left
    // out.
    for (String locale : Resources.getSystem().getAssets().getLocales()) {
      if (!locale.isEmpty()) {
        // Get ISO 639-2 language code, if available.
        try {
          locales.add(new Locale(locale).getISO3Language());
        } catch (MissingResourceException ignored) {
        }
      }
    }
    constants.put("preferredLanguageCodes", locales.toArray());

    constants.put("supportsHdpiImages", supportsHdpiImages());
    constants.put("idfv", "");
    constants.put("idfa", "");

    return constants;
  }

  private boolean supportsHdpiImages() {
    int memClass = 0;

    ActivityManager activityManager = (ActivityManager) getReactApplicationContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      memClass = activityManager.getMemoryClass();
    }

    // True only on API 24 or later with a memory class of at least 128 MB: API 26 with 192 gives
    // true, API 23 with 256 gives false, and a missing ActivityManager leaves memClass at 0, so
    // false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && memClass >= 128)
      return true;
    else
      return false;
  }

  private Boolean isTablet() {
    // Masks out all but the screen size bits of screenLayout; large and extra-large count as
    // tablet, everything smaller as phone.
    int screenSize = getReactApplicationContext().getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK;
    return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
            || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }

  @ReactMethod
  public void fetchTrackerIds(Promise promise) {
    String cleverTapId = "";
    String cleverTapAttrId = "";
    // If CleverTap metadata or permissions are missing, both CleverTap ids stay empty strings and
    // the promise still resolves.
    try {
      CleverTapAPI cleverTap = CleverTapAPI.getInstance(this.reactContext);
      cleverTapId = cleverTap.getCleverTapID();
      cleverTapAttrId = cleverTap.getCleverTapAttributionIdentifier();
    } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
      // Ignore
    }

    WritableMap map = new WritableNativeMap();
    map.putString("adid", getAdid());
    map.putString("kochavaId", Tracker.getDeviceId());
    map.putString("cleverTapId", cleverTapId);
    map.putString("cleverTapAttrId", cleverTapAttrId);
    promise.resolve(map);
  }

  private String getAdid() {
    String adid;
    try {
      AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.reactContext);
      adid = advertisingIdInfo.getId();
    } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e) {
      adid = "";
    }
    return adid;
  }

  @ReactMethod
  public void getIPAddress(Promise promise) {
    String ipAddress = null;
    List<InterfaceAddress> list = getInetAddresses();
    // Later matches overwrite earlier ones, so the result is the last non-loopback address in
    // interface enumeration order, IPv4 or IPv6; with none the promise resolves null.
    for (InterfaceAddress interfaceAddress : list) {
      if (!interfaceAddress.getAddress().isLoopbackAddress()) {
        ipAddress = interfaceAddress.getAddress().getHostAddress();
      }
    }
    promise.resolve(ipAddress);
  }

  @ReactMethod
  public void getCurrency(Float value, String currencyCode, Promise promise) {
    try {
      // Formats with the default locale's currency style, then swaps in the requested currency.
      NumberFormat nf = NumberFormat.getCurrencyInstance();
      // Currency.getInstance expects an ISO 4217 currency code. An unknown code throws and the
      // promise is rejected.
      nf.setCurrency(Currency.getInstance(currencyCode));
      promise.resolve(nf.format(value));
    } catch (Exception e) {
      promise.reject("DEVICE_INFO_FORMAT_ERROR", "failed to format currency");
    }
  }

  @ReactMethod
  public void getDate(Float value, Promise promise) {
    try {
      // Uses the date format from the device's locale and user settings;
      // java.text.DateFormat.format treats a Number as milliseconds since the epoch, so value is
      // read as a timestamp.
      java.text.DateFormat df = DateFormat.getDateFormat(this.getReactApplicationContext());
      promise.resolve(df.format(value));
    } catch (Exception e) {
      promise.reject("DEVICE_INFO_FORMAT_ERROR", "failed to format date");
    }
  }

  private List<InterfaceAddress> getInetAddresses() {
      List<InterfaceAddress> list = new ArrayList<>();
      try {
          // On any exception, including the null that getNetworkInterfaces returns when there are
          // no interfaces, the error is logged and the addresses gathered so far are returned.
          for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
               interfaces.hasMoreElements();) {
              NetworkInterface networkInterface = interfaces.nextElement();
              for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                  list.add(address);
              }
          }
      } catch (Exception e) {
          Log.e(TAG, e.toString());
      }
      return list;
  }
}
