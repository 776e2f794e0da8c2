/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** A plain map holder. */
public class ReadableNativeMap implements ReadableMap {
    protected final HashMap<String, Object> entries = new HashMap<>();

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            map.put(entry.getKey(), WritableNativeArray.plain(entry.getValue()));
        }
        return map;
    }
}
