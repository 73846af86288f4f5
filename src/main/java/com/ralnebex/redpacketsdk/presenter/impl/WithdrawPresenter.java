/*
 * Maps the view's withdraw call onto the WithdrawPresenter2 model and sends the model's errors to
 * the view with their code and message.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.WithdrawPresenter2;
import com.ralnebex.redpacketsdk.contract.WithdrawContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

/**
 * Forwards withdrawals to WithdrawPresenter2; on success the view dismisses and refreshes.
 */
public class WithdrawPresenter extends BasePresenter<WithdrawContract.View> implements WithdrawPresenter2.WithdrawView, WithdrawContract.Presenter<WithdrawContract.View> {

    private WithdrawPresenter2 mWithdrawModel;

    public WithdrawPresenter() {
        mWithdrawModel = new WithdrawPresenter2();
        mWithdrawModel.attach(this);
    }

    @Override
    public void onWithdrawSuccess(String response) {
        mView.dismissAndRefresh();
    }

    @Override
    public void onWithdrawError(String errorCode, String errorMessage) {
        mView.onWithdrawError(errorCode, errorMessage);
    }

    @Override
    public void withdrawToAccount(String bankCardId, String amount, String payPwd) {
        // The argument order differs between the two calls: this method takes amount before
        // payPwd, while the model's withdraw takes payPwd before amount, so the order here must
        // match the model's signature.
        mWithdrawModel.withdraw(bankCardId, payPwd, amount);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mWithdrawModel.detach();
    }

}
