/*
 * Returns a pay token when verification succeeds, else a status and status message.
 */
package com.ralnebex.redpacketsdk.callback;

public interface VerifyPayCallback {
    void verifyPaySuccess(String payToken);

    void verifyPayError(String status, String statusMsg);
}
