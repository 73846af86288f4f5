/*
 * Receives the pay token from BindCardVerifyPresenter on success, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

public interface CaptchaVerifyCallback {
    void toSetPayPwd(String payToken);

    void onError(String code, String message);
}
