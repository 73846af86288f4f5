/*
 * Sends a WithdrawInfo to complete the user's card details and closes the screen on success.
 * completeCardInfo starts the request on a model that reports to this presenter; onSuccess ignores
 * the returned status string, so any success leads to finishAndRefresh.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.CompleteCardInfoModel;
import com.ralnebex.redpacketsdk.a.a.CompleteCardInfoModelImpl;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.callback.CompleteCardCallBack;

public class CompleteCardPresenter implements RPValueCallback<String> {
    private CompleteCardInfoModel mCompleteCardInfoModel;
    private CompleteCardCallBack mCallback;

    public CompleteCardPresenter(Context context, CompleteCardCallBack callback) {
        this.mCallback = callback;
        this.mCompleteCardInfoModel = new CompleteCardInfoModelImpl(context, this);
    }

    @Override
    public void onSuccess(String status) {
        mCallback.finishAndRefresh();
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }

    public void completeCardInfo(WithdrawInfo withDrawInfo) {
        mCompleteCardInfoModel.completeCardInfo(withDrawInfo);
    }
}
