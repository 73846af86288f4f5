/*
 * Reports a Wx payment success, or a failure with an integer code.
 */
package com.ralnebex.redpacketsdk;

public interface RPWxPayCallback {

    void WxPaySuccess();

    void WxPayError(int errorCode);
}
