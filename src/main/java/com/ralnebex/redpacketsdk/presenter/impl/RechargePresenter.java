/*
 * Fetches wallet data for a recharge amount and decides which dialog the view shows.
 * getRechargeInfo stores the amount before fetching, and onRechargeSuccess checks the wallet
 * against it. The checks run in order: the single remaining limit first, then whether a card is
 * bound, then each card's daily limit. The first usable card's details are copied onto payInfo for
 * the recharge dialog.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RechargeContract;
import com.ralnebex.redpacketsdk.api.WalletPresenter;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;

public class RechargePresenter extends BasePresenter<RechargeContract.View> implements
        WalletPresenter.WalletView, RechargeContract.Presenter<RechargeContract.View> {
    private WalletPresenter mRechargeModel;
    /**
     * Amount as text, parsed in onRechargeSuccess; it must be set before the fetch returns.
     */
    private String mRechargeAmount;

    public RechargePresenter() {
        mRechargeModel = new WalletPresenter();
        mRechargeModel.attach(this);
    }

    @Override
    public void getRechargeInfo(String amount) {
        mRechargeAmount = amount;
        mRechargeModel.fetchWallet();
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mRechargeModel.detach();
    }

    @Override
    public void onRechargeSuccess(PayInfo payInfo) {
        // A non-numeric amount throws NumberFormatException here, before any dialog is shown.
        double rechargeNum = Double.valueOf(mRechargeAmount);
        ArrayList<PayTypeInfo> infoList = payInfo.bankInfoList;
        payInfo.isRecharge = true;
        // Example: amount "500" with singleRemain 300 shows tip dialog type 2 and stops.
        if (payInfo.singleRemain < rechargeNum) {
            mView.showPayTipDialog(2, payInfo);
            return;
        }

        RedPacketInfo info = new RedPacketInfo();
        info.redPacketAmount = mRechargeAmount;
        if (!payInfo.isBindCard) {
            mView.showAddCardDialog(info, payInfo);
        } else {
            // Mark cards whose daily limit covers the amount and pick the first usable one
            int index = -1;
            ArrayList<PayTypeInfo> temp = new ArrayList<PayTypeInfo>();
            // payType is set to 1, and the Alipay and change flags are cleared, before either
            // dialog shows payInfo.
            payInfo.payType = 1;
            for (int i = 0; i < infoList.size(); i++) {
                PayTypeInfo payTypeInfo = infoList.get(i);
                double singleDayLimit = Double.valueOf(payTypeInfo.singleDayLimit);
                // Example: for amount 500 with limits 200, 1000 and 5000, card 0 is unavailable
                // and maxJdAvailable rises to 200 if it was lower, while card 1 is chosen.
                if (singleDayLimit < rechargeNum) {
                    if (singleDayLimit > payInfo.maxJdAvailable) {
                        payInfo.maxJdAvailable = singleDayLimit;
                    }
                    payTypeInfo.jdAvailable = false;
                } else {
                    payTypeInfo.jdAvailable = true;
                    if (index == -1) {
                        index = i;
                    }
                }
                temp.add(payTypeInfo);
            }
            payInfo.bankInfoList = temp;
            payInfo.isAliPaySupported = false;
            payInfo.isChangeSupported = false;
            if (index == -1) {
                // No card's daily limit covers the amount; maxJdAvailable then holds the largest
                // limit seen, if it exceeded the starting value.
                mView.showPayTipDialog(0, payInfo);
            } else if (index >= 0 && index < infoList.size()) {
                // Copies the chosen card's phone, bank name, card suffix and card id onto payInfo.
                payInfo.phoneNo = temp.get(index).phoneNo;
                payInfo.bankName = temp.get(index).bankName;
                payInfo.cardSuffix = temp.get(index).cardSuffix;
                payInfo.bankCardId = temp.get(index).bankCardId;
                mView.showRechargeDialog(info, payInfo);
            }
        }
    }

    @Override
    public void onRechargeError(String code, String errorMsg) {
        mView.onRechargeCardError(code, errorMsg);
    }

}
