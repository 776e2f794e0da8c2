/*
 * Stand-in for the permission library's Permission constants (not served here): the names
 * DeviceUtils uses.
 */
package com.hjq.permissions;

public final class Permission {
    /** All-files access (Android 11+), granted on the system's settings screen. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    public static final class Group {
        /** The runtime storage permissions of Android 10 and lower. */
        public static final String[] STORAGE = new String[] {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
