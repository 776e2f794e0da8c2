/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

/** An object passed from JavaScript. */
public interface ReadableMap {
    /** The entries, nested arrays and maps turned into ArrayList and HashMap. */
    HashMap<String, Object> toHashMap();
}
