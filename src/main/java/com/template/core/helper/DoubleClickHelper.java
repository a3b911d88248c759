/*
 * Process-wide click timer held in one static field and shared by every caller, so clicks on
 * different views count against each other.
 */
package com.template.core.helper;

import android.os.SystemClock;

/**
 * Tells a second click within 1.5 s of the previous one.
 */
public final class DoubleClickHelper {

    /** Uptime of the previous call; 0 before the first. */
    private static long lastClickTime;

    /** True when the previous call was less than 1.5 s ago. */
    public static boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long gap = now - lastClickTime;
        // Example: calls at 10000 and 11200 ms give a gap of 1200, so the second returns true. A
        // third call at 13000 gives a gap of 1800, so it returns false. A negative gap never
        // counts.
        boolean doubleClick = lastClickTime != 0 && gap >= 0 && gap < 1500;
        lastClickTime = now;
        return doubleClick;
    }
}
