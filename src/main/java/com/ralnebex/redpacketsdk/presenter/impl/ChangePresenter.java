/*
 * Fetches balance and card status through a WithdrawPresenter model and turns the answers into
 * view actions. A balance result is shown and also passed on whole. A card-info result decides
 * whether to open withdrawal or a bind-card flow.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.WithdrawPresenter;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.ChangeContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class ChangePresenter extends BasePresenter<ChangeContract.View>
        implements WithdrawPresenter.WithdrawView, ChangeContract.Presenter<ChangeContract.View> {

    private WithdrawPresenter mChangeModel;

    public ChangePresenter(){
        mChangeModel = new WithdrawPresenter();
        mChangeModel.attach(this);
    }

    @Override
    public void getBalance() {
        mChangeModel.fetchBalance();
    }

    @Override
    public void getCardInfo() {
        mChangeModel.fetchCardInfo();
    }

    @Override
    public void onBalanceSuccess(WithdrawInfo info) {
        mView.showBalance(info.balance);
        mView.WithdrawInfoSuccess(info);
    }

    @Override
    public void onBalanceError(String errorCode, String errorMsg) {
        mView.onBalanceError(errorCode, errorMsg);
    }

    @Override
    public void onCardInfoSuccess(WithdrawInfo info) {
        // Only both set (a pay password and isBindCard 1) leads to withdrawal. Otherwise
        // toBindCard gets 9 when neither is set, 2 when only the password is set, and 8 when only
        // the card is bound. An isBindCard value other than 0 or 1 matches no branch, and nothing
        // is shown.
        if (info.isPayPwd && info.isBindCard == 1) {
            mView.toWithdraw(info);
        } else if (!info.isPayPwd && info.isBindCard == 0) {
            mView.toBindCard(9);
        } else if (info.isBindCard == 0 && info.isPayPwd) {
            mView.toBindCard(2);
        } else if (info.isBindCard == 1 && !info.isPayPwd) {
            mView.toBindCard(8);
        }
    }

    @Override
    public void onCardInfoError(String errorCode, String errorMsg) {
        mView.onCardInfoError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mChangeModel.detach();
    }
}
