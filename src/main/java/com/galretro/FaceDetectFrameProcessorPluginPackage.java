/*
 * Hooks the face-detection frame processor into a React Native app. When React Native asks this
 * package for native modules, it registers a new FaceDetectFrameProcessorPlugin as a side effect.
 * It then exports no modules and no view managers.
 */
package com.galretro;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.mrousavy.camera.frameprocessor.FrameProcessorPlugin;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class FaceDetectFrameProcessorPluginPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    FrameProcessorPlugin.register(new FaceDetectFrameProcessorPlugin());
    return Collections.emptyList();
  }

  @Override
  @Nonnull public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
