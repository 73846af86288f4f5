/*
 * Checks a payment password for a pending payment and reports the result to the view. verifyPay
 * passes the pay info and password to the model, which replies to this presenter, and each result
 * goes to the matching VerifyPayCallback method unchanged.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.PayModel;
import com.ralnebex.redpacketsdk.a.a.PayModelImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.callback.VerifyPayCallback;

/**
 * VerifyPayPresenter
 */

public class VerifyPayPresenter implements RPValueCallback<String> {
    private PayModel mPayModel;
    private VerifyPayCallback mCallback;

    public VerifyPayPresenter(Context context, VerifyPayCallback callback) {
        mCallback = callback;
        mPayModel = new PayModelImpl(context, this);
    }

    public void verifyPay(PayInfo payInfo, String payPassword) {
        mPayModel.verifyPay(payInfo, payPassword);
    }

    @Override
    public void onSuccess(String data) {
        // The result string from the model is passed on unchanged for the view to use.
        mCallback.verifyPaySuccess(data);
    }

    @Override
    public void onError(String code, String error) {
        mCallback.verifyPayError(code, error);
    }
}
