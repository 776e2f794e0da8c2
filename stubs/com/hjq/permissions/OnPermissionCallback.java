/*
 * Stand-in for the permission library's OnPermissionCallback (not served here): the answer to a
 * permission request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** @param all true when every requested permission is granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never true when the user chose not to be asked again for some of them */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
