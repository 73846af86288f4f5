/*
 * Keeps one process-wide NotifyGroupMemberCallback in a lazily created singleton, so code that
 * registers the listener and code that later fetches it share the same slot.
 */
package com.ralnebex.redpacketui.utils;

import com.ralnebex.redpacketui.callback.NotifyGroupMemberCallback;

public class RPGroupMemberUtil {
    private static RPGroupMemberUtil sInstance;
    private NotifyGroupMemberCallback mListener;

    public static RPGroupMemberUtil getInstance() {
        if (null == sInstance) {
            synchronized (RPGroupMemberUtil.class) {
                if (null == sInstance) {
                    sInstance = new RPGroupMemberUtil();
                }
            }
        }
        return sInstance;
    }

    public void setGroupMemberListener(NotifyGroupMemberCallback listener) {
        // Replaces any earlier listener, so only the latest one is kept.
        mListener = listener;
    }

    public NotifyGroupMemberCallback getGroupMemberListener() {
        return mListener;
    }
}
