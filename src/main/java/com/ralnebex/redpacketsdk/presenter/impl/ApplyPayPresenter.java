/*
 * Submits a payment application for a bank card and returns that same card object to the view with
 * its bill reference filled in. applyPay must come first: it stores the BankInfo that onSuccess
 * later mutates and passes on.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.ApplyPayModel;
import com.ralnebex.redpacketsdk.a.a.ApplyPayModelImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.ApplyPayCallback;

public class ApplyPayPresenter implements RPValueCallback<String> {
    private ApplyPayModel mJDPayModel;
    private ApplyPayCallback mCallback;
    private BankInfo mBankInfo;

    public ApplyPayPresenter(Context context, ApplyPayCallback mCallback) {
        this.mCallback = mCallback;
        this.mJDPayModel = new ApplyPayModelImpl(context, this);
    }

    public void applyPay(BankInfo bankInfo, String payToken) {
        // Only the latest applyPay's BankInfo is kept; onSuccess without a prior applyPay would
        // dereference null.
        mBankInfo = bankInfo;
        mJDPayModel.applyPay(bankInfo, payToken);
    }

    @Override
    public void onSuccess(String billRef) {
        mBankInfo.billRef = billRef;
        mCallback.applyPaySuccess(mBankInfo);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.applyPayError(code, message);
    }
}
