/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.bridge;

import android.app.Activity;

/** Base of the modules: keeps the context they were created with. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    public final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
