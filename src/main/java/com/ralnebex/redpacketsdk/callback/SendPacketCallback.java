/*
 * Drives sending: an SMS dialog for a bill and phone, a pay-password error, JSON to post in chat,
 * or an error with an event type.
 */
package com.ralnebex.redpacketsdk.callback;

public interface SendPacketCallback {
    void showDeviceSmsDialog(String billRef, String phoneNo);

    void showPayPwdErrorDialog(String Status, String statusMsg);

    void sendPacketToChat(String jsonData);

    void sendPacketError(int eventType, String message);
}
