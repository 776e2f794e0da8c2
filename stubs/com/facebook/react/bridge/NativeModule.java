/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.bridge;

/** A module JavaScript reaches by its name. */
public interface NativeModule {
    String getName();
}
