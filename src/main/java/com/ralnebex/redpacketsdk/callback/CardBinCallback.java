/*
 * Receives CardBinPresenter's bank name and card-number length, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

public interface CardBinCallback {
    void showBankName(String bankName);

    void setEditTextLength(int length);

    void onError(String code, String message);
}
