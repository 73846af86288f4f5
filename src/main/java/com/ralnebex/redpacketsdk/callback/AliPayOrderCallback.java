/*
 * Receives AliPayOrderPresenter results: the order and bill reference, or an error code and
 * message.
 */
package com.ralnebex.redpacketsdk.callback;

public interface AliPayOrderCallback {
    void toAliPay(String order, String billRef);

    void onOrderError(String code, String message);
}
