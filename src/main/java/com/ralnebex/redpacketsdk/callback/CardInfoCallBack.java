/*
 * Receives CardInfoPresenter's decision: withdraw with the returned info, or bind a card with a
 * state flag.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;

public interface CardInfoCallBack {
    void toBindBankCard(int state);

    void toWithdrawMoney(WithdrawInfo withdrawInfo);

    void onInfoError(String code, String message);
}
