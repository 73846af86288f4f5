/*
 * Token and settings successes arrive separately; errors carry code and message.
 */
package com.ralnebex.redpacketsdk;

public interface RPTokenCallback {

    void onTokenSuccess();

    void onSettingSuccess();

    void onError(String errorCode, String error);

}
