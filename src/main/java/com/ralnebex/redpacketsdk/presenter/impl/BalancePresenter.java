/*
 * Fetches the user's balance through a model built with this presenter as its result callback,
 * then splits the returned WithdrawInfo into two view calls. getBalance starts the request;
 * onSuccess and onError carry the outcome.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.BalanceModel;
import com.ralnebex.redpacketsdk.a.a.BalanceModelImpl;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.callback.BalanceCallback;

public class BalancePresenter implements RPValueCallback<WithdrawInfo> {
    private BalanceModel mGetBalanceModel;
    private BalanceCallback mCallback;

    public BalancePresenter(Context context, BalanceCallback callback) {
        this.mCallback = callback;
        this.mGetBalanceModel = new BalanceModelImpl(context, this);
    }

    @Override
    public void onSuccess(WithdrawInfo withdrawInfo) {
        // Balance is shown first, then the bind-card flag, certification status and message from
        // the same WithdrawInfo.
        mCallback.showBalance(withdrawInfo.balance);
        mCallback.showCertificationState(withdrawInfo.isBindCard, withdrawInfo.certificationStatus, withdrawInfo.CertificationMessage);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }

    public void getBalance() {
        mGetBalanceModel.requestBalance();
    }
}
