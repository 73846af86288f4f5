/*
 * Moves binding on to a phone captcha with JSON data, starts a countdown for a number, or reports
 * an error.
 */
package com.ralnebex.redpacketsdk.callback;

public interface BindCardCallback {
    void toPhoneCaptcha(String jsonData);

    void startCountdown(String phoneNo);

    void onError(String code, String message);
}
