/*
 * Declares the callbacks a transfer flow reports through: SMS and password-error dialogs, text for
 * the chat, or an error code with message.
 */
package com.ralnebex.redpacketsdk.callback;

public interface TransferPacketCallback {

    void showDeviceSmsDialog(String redId, String receiverId);

    void showPayPwdErrorDialog(String accessToken, String packetId);

    void sendTransferToChat(String text);

    void sendTransferError(int errorCode, String errorMessage);
}
