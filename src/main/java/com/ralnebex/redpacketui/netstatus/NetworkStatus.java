/*
 * Connectivity helpers for the UI: an enum for the kind of connection, and a static check on
 * ConnectivityManager's active network.
 */
package com.ralnebex.redpacketui.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    /**
     * The kind of connection a screen is told about in onNetworkStatus.
     */
    public enum NetworkStatusListener {
        WIFI, MOBILE, NONE
    }

    /**
     * True when any network is connected (needs ACCESS_NETWORK_STATE).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which also counts as offline.
        return info != null && info.isConnected();
    }
}
