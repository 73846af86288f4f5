/*
 * Signals toChangActivity on success, or passes an error code and message.
 */
package com.ralnebex.redpacketsdk.callback;

public interface PayPwdCallback {
    void toChangActivity();

    void onError(String code, String message);
}
