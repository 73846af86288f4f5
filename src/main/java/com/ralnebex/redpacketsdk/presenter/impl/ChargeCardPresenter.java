/*
 * Picks a bank card able to cover a top-up amount and tells the view which dialog to open.
 * getChargeCard stores the amount and requests the user's cards; onSuccess compares the amount
 * with each card's single-day limit, flags every card as available or not, and opens the charge
 * dialog with the first card that qualifies, an error tip if none does, or an add-card dialog if
 * no cards came back.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.ChargeModel;
import com.ralnebex.redpacketsdk.a.a.ChargeModelImpl;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ChargeCardCallback;

import java.util.ArrayList;

public class ChargeCardPresenter implements RPValueCallback<ArrayList<PayTypeInfo>> {
    private ChargeModel mChargeModel;
    private ChargeCardCallback mCallback;
    /**
     * Set by getChargeCard and parsed in onSuccess, so a result arriving before any getChargeCard
     * call, or a non-numeric amount, makes Double.valueOf throw.
     */
    private String mChargeAmount;

    public ChargeCardPresenter(Context context, ChargeCardCallback callback) {
        mChargeModel = new ChargeModelImpl(context, this);
        this.mCallback = callback;
    }

    public void getChargeCard(String chargeAmount) {
        mChargeAmount = chargeAmount;
        mChargeModel.requestChargeCard();
    }

    @Override
    public void onSuccess(ArrayList<PayTypeInfo> bankCardInfoList) {
        double chargeAmount = Double.valueOf(mChargeAmount);
        PayInfo payInfo = new PayInfo();
        RedPacketInfo redPacketInfo = new RedPacketInfo();
        redPacketInfo.redPacketAmount = mChargeAmount;

        int maxAmountIndex = -1;

        ArrayList changePayBankCardList = new ArrayList<>();

        if (bankCardInfoList.size() > 0) {
            payInfo.payType = 1;

            for (int i = 0; i < bankCardInfoList.size(); i++) {
                PayTypeInfo payTypeInfo = bankCardInfoList.get(i);
                // Example: amount 500 with limits 200, 1000 and 5000 marks card 0 unavailable and
                // cards 1 and 2 available, and index 1 is kept because only the first qualifying
                // card is recorded.
                if (payTypeInfo.singleDayLimit < chargeAmount) {
                    payTypeInfo.jdAvailable = false;
                } else {
                    payTypeInfo.jdAvailable = true;
                    if (maxAmountIndex == -1) {
                        maxAmountIndex = i;
                    }
                }
                changePayBankCardList.add(payTypeInfo);
            }
            payInfo.bankInfoList = changePayBankCardList;
            payInfo.isBindCard = true;
            payInfo.isAliPaySupported = false;
            payInfo.isChangeSupported = false;
            if (maxAmountIndex == -1) {
                //金额超过所有卡的最大限制
                mCallback.showErrorTipDialog(0, payInfo);
                return;
            }

            // The chosen card's phone, bank name, suffix and id are copied onto payInfo, which
            // also carries the full flagged card list to the charge dialog.
            if (maxAmountIndex >= 0 && maxAmountIndex < bankCardInfoList.size()) {
                payInfo.phoneNo = ((PayTypeInfo) changePayBankCardList.get(maxAmountIndex)).phoneNo;
                payInfo.bankName = ((PayTypeInfo) changePayBankCardList.get(maxAmountIndex)).bankName;
                payInfo.cardSuffix = ((PayTypeInfo) changePayBankCardList.get(maxAmountIndex)).cardSuffix;
                payInfo.bankCardId = ((PayTypeInfo) changePayBankCardList.get(maxAmountIndex)).bankCardId;
                mCallback.showChargeDialog(redPacketInfo, payInfo);
            }

        } else {
            // With no cards, payInfo keeps its default field values and payType is not set.
            mCallback.showAddCardDialog(redPacketInfo, payInfo);
        }
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onChargeCardError(code, message);
    }
}
