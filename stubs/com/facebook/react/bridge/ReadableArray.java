/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array passed from JavaScript. */
public interface ReadableArray {
    int size();

    /** The elements, nested arrays and maps turned into ArrayList and HashMap. */
    ArrayList<Object> toArrayList();
}
