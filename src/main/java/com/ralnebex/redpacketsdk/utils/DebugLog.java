/*
 * Static logging switch: log writes at info level and d at debug level through android.util.Log,
 * and both drop the message while the public flag enabled is false.
 */
package com.ralnebex.redpacketsdk.utils;

import android.util.Log;

/**
 * The SDK's logger. Prints only while enabled (RedPacket.setDebugMode).
 */
public class DebugLog {

    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
