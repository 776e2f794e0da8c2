/*
 * Registers the native modules that React Native exposes to JavaScript. createNativeModules builds
 * a new FaceManagerModule, DeviceUtils and ProDVXLedModule around the given context on each call,
 * and createViewManagers adds no views.
 */
package com.galretro;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.galretro.prodvx.ProDVXLedModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Hands React Native the library's three modules: FaceManager, DeviceUtils and ProDVXLedModule.
 */
public class KioskModulesPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // DeviceUtilsTest picks DeviceUtils out of this list by its type, so adding a module or
    // reordering the list does not break that lookup.
    return Arrays.<NativeModule>asList(
        new FaceManagerModule(reactContext),
        new DeviceUtils(reactContext),
        new ProDVXLedModule(reactContext));
  }

  @Override
  @Nonnull public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    // An empty list means the package adds no native UI components.
    return Collections.emptyList();
  }
}
