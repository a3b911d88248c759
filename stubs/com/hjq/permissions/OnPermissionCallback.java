package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' {@code OnPermissionCallback} (not served).
 */
public interface OnPermissionCallback {

    /** Called with the granted permissions; {@code all} when every requested one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the denied permissions; {@code never} when one was denied for good. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
