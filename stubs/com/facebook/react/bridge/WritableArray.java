/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.bridge;

/** An array handed back to JavaScript. */
public interface WritableArray extends ReadableArray {
    void pushInt(int value);

    void pushDouble(double value);

    void pushArray(ReadableArray array);
}
