/*
 * Verifies a card binding for a BankInfo and hands the resulting pay token to the view's
 * toSetPayPwd. bindCardVerify starts the request on a model built with this presenter as callback,
 * which receives the outcome through onSuccess or onError.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.BindCardVerifyModel;
import com.ralnebex.redpacketsdk.a.a.BindCardVerifyModelImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.CaptchaVerifyCallback;

public class BindCardVerifyPresenter implements RPValueCallback<String> {

    private BindCardVerifyModel mBindCardVerifyModel;
    private CaptchaVerifyCallback mCallback;

    public BindCardVerifyPresenter(Context context, CaptchaVerifyCallback callback) {
        this.mCallback = callback;
        this.mBindCardVerifyModel = new BindCardVerifyModelImpl(context,this);
    }

    @Override
    public void onSuccess(String payToken) {
        mCallback.toSetPayPwd(payToken);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }

    public void bindCardVerify(BankInfo bankInfo) {
        mBindCardVerifyModel.verifyBindCard(bankInfo);
    }
}
