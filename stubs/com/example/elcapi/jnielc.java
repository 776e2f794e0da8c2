/*
 * Stand-in for the ELC panel's LED controller library (a native one on the device): keeps the
 * controller's registers and logs each change. Writes between seekstart and seekstop are applied
 * at seekstop.
 */
package com.example.elcapi;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class jnielc {
    private static final String TAG = "jnielc";
    private static final Map<Integer, Integer> leds = new TreeMap<>();
    private static Map<Integer, Integer> pending;

    public static synchronized void seekstart() {
        pending = new TreeMap<>(leds);
        Log.d(TAG, "seekstart");
    }

    public static synchronized void seekstop() {
        if (pending != null) {
            leds.clear();
            leds.putAll(pending);
            pending = null;
        }
        Log.d(TAG, "seekstop " + leds);
    }

    public static synchronized void ledoff() {
        target().clear();
        Log.d(TAG, "ledoff");
    }

    public static synchronized void ledseek(int led, int value) {
        target().put(led, value);
        Log.d(TAG, "ledseek " + led + " " + value);
    }

    /** The registers in effect (register -> value). */
    public static synchronized Map<Integer, Integer> getLeds() {
        return new TreeMap<>(leds);
    }

    private static Map<Integer, Integer> target() {
        return pending != null ? pending : leds;
    }
}
