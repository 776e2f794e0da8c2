/*
 * Stand-in for the device-identifier library's DeviceID (not served here): OAID needs a phone
 * vendor's identifier service, which these devices do not have.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {
    /** @return false: no vendor OAID service is present */
    public static boolean supportedOAID(Context context) {
        return false;
    }
}
