/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.bridge;

/** The JavaScript promise a @ReactMethod settles once. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
