/*
 * Debounces clicks with one static timestamp shared by every caller, so a click on any button
 * within 500 ms of an accepted click elsewhere is also dropped.
 */
package com.ralnebex.redpacketui.utils;

import android.os.SystemClock;

public class FastClickUtil {
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Time of the last accepted click; -1 until the first one.
     */
    private static long lastClickTime = -1;

    /**
     * True if this click comes within 500 ms of the last accepted one, so the caller drops it.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks leave lastClickTime unchanged, so the window runs from the last accepted
        // click. elapsedRealtime is not moved by changes to the wall clock.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
