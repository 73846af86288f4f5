/*
 * Callback for a plain success or for a coded error.
 */
package com.ralnebex.redpacketsdk;

public interface RPCallback {

    void onSuccess();

    void onError(String errorCode, String error);
}
