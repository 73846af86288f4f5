/*
 * Separate success signals for token and settings, plus one error path with code and message.
 */
package com.ralnebex.redpacketsdk.callback;

public interface RPTokenCallback {
    void onTokenSuccess();

    void onSettingSuccess();

    void onError(String code, String msg);
}
