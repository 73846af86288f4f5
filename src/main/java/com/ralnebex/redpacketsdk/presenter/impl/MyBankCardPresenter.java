/*
 * Requests the user's bank card list and hands it to the view. getCardList starts the request on a
 * model built with this presenter as callback; onSuccess passes the list on unchanged, including
 * when empty, and onError forwards code and message.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.MyBankCardModel;
import com.ralnebex.redpacketsdk.a.a.MyBankCardModelImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.CardListCallback;

import java.util.ArrayList;

public class MyBankCardPresenter implements RPValueCallback<ArrayList<BankInfo>> {
    private MyBankCardModel myBankCardModel;
    private CardListCallback mCallback;

    public MyBankCardPresenter(Context context, CardListCallback callback) {
        this.mCallback = callback;
        this.myBankCardModel = new MyBankCardModelImpl(context,this);
    }

    @Override
    public void onSuccess(ArrayList<BankInfo> bankCardList) {
        mCallback.showBankCardList(bankCardList);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onCardListError(code, message);
    }

    public void getCardList() {
        myBankCardModel.requestCardList();
    }
}
