/*
 * Builds the app's native modules and view managers for React Native from one shared application
 * context. Each call returns a new list of new instances, and list order is the order in which a
 * host that searches by name finds them.
 */
package com.obnozo.dkids;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obnozo.dkids.brightcove.ReactBrightcoveOfflineModule;
import com.obnozo.dkids.brightcove.ReactBrightcovePlayerManager;
import com.obnozo.dkids.config.DKidsConfigModule;
import com.obnozo.dkids.device.RNDeviceModule;
import com.obnozo.dkids.gradient.LinearGradientManager;
import com.obnozo.dkids.gradient.RadialGradientManager;
import com.obnozo.dkids.newrelic.RNNewRelicModule;
import com.obnozo.dkids.purchases.RNPurchasesModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: React Native's host adds this package and gets every module and view manager of the
 * app from it.
 */
public class DKidsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    // Each module gets the same context, so all of them share the host's lifecycle and event
    // emitter.
    modules.add(new DKidsConfigModule(reactContext));
    modules.add(new RNDeviceModule(reactContext));
    modules.add(new RNNewRelicModule(reactContext));
    modules.add(new RNPurchasesModule(reactContext));
    modules.add(new ReactBrightcoveOfflineModule(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    List<ViewManager> managers = new ArrayList<>();
    // The view managers take no context; they get one per view when createView is called.
    managers.add(new LinearGradientManager());
    managers.add(new RadialGradientManager());
    managers.add(new ReactBrightcovePlayerManager());
    return managers;
  }
}
