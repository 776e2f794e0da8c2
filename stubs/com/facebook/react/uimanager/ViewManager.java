/*
 * Stand-in for React Native's bridge (the host program; its served artifact needs native
 * libraries that load only on a device). Called members only.
 */
package com.facebook.react.uimanager;

/** A native view type; this library exposes none. */
public abstract class ViewManager {
}
