/*
 * Receives ApplyPayPresenter's BankInfo with billRef filled in, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.BankInfo;

public interface ApplyPayCallback {
    void applyPaySuccess(BankInfo bankInfo);

    void applyPayError(String code, String message);
}
