/*
 * Fetches the user's card and pay-password state and decides whether the view moves to withdrawal
 * or to card binding. getUserCardInfo starts the request; onSuccess branches on isBindCard and
 * payPwd.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.CardInfoModel;
import com.ralnebex.redpacketsdk.a.a.CardInfoModelImpl;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.callback.CardInfoCallBack;

public class CardInfoPresenter implements RPValueCallback<WithdrawInfo> {
    private CardInfoModel mGetUserCardInfoModel;
    private CardInfoCallBack mCallback;

    public CardInfoPresenter(Context context, CardInfoCallBack callback) {
        this.mCallback = callback;
        this.mGetUserCardInfoModel = new CardInfoModelImpl(context, this);
    }

    @Override
    public void onSuccess(WithdrawInfo info) {
        // Example: isBindCard 1 with payPwd "1" withdraws; 1 with "0" gives toBindBankCard(0); any
        // other isBindCard, or payPwd such as "2", gives toBindBankCard(1). payPwd is only read
        // when isBindCard is 1 and must then be non-null.
        if (info.isBindCard == 1 && info.payPwd.equals("1")) {
            mCallback.toWithdrawMoney(info);
        } else if(info.isBindCard == 1 && info.payPwd.equals("0")){
            mCallback.toBindBankCard(0);
        } else {
            mCallback.toBindBankCard(1);
        }
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onInfoError(code, message);
    }

    public void getUserCardInfo() {
        mGetUserCardInfoModel.requestUserCardInfo();
    }
}
