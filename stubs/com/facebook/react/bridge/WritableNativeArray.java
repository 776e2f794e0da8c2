/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A plain list holder that modules fill. */
public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(plain(value));
        }
        return list;
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        values.add(array);
    }

    static Object plain(Object value) {
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        return value;
    }
}
