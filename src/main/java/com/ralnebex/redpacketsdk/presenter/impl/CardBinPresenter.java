/*
 * Looks up a card number's bank and expected length, then updates the view. getCardBin sends the
 * number to a model built with this presenter as callback; onSuccess shows the bank name before
 * setting the input length from cardNoLength.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.CardBinModel;
import com.ralnebex.redpacketsdk.a.a.CardBinModelImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.CardBinCallback;

public class CardBinPresenter implements RPValueCallback<BankInfo> {
    private CardBinModel mGetBankMessageModel;
    private CardBinCallback mCallback;

    public CardBinPresenter(Context context, CardBinCallback callback) {
        this.mCallback = callback;
        this.mGetBankMessageModel = new CardBinModelImpl(context, this);
    }

    @Override
    public void onSuccess(BankInfo bankInfo) {
        mCallback.showBankName(bankInfo.bankName);
        mCallback.setEditTextLength(bankInfo.cardNoLength);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onError(code, message);
    }

    public void getCardBin(String cardNo) {
        mGetBankMessageModel.requestCardBin(cardNo);
    }
}
