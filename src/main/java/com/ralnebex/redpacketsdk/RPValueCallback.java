/*
 * Generic callback that delivers a typed value on success, or a coded error.
 */
package com.ralnebex.redpacketsdk;

public interface RPValueCallback<T> {

    void onSuccess(T value);

    void onError(String errorCode, String error);
}
