/*
 * Shows a receive result as status and message, separate out states for random and average
 * packets, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

public interface ReceivePacketCallback {
    void showReceivePacket(String status, String msg);

    void showRandomPacketOut();

    void showAveragePacketOut();

    void onReceivePacketError(String code, String message);
}
