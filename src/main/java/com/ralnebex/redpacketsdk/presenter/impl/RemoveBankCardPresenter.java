/*
 * Unbinds a bank card through the model and reports the result to the view. RemoveBankCard starts
 * the request, and the model replies to onSuccess or onError on this presenter.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.RemoveBankCardModel;
import com.ralnebex.redpacketsdk.a.a.RemoveBankCardModelImpl;
import com.ralnebex.redpacketsdk.callback.RemoveBankCardCallback;

/**
 * RemoveBankCardPresenter
 */

public class RemoveBankCardPresenter implements RPValueCallback<String> {

    private RemoveBankCardModel mRemoveBankCardModel;
    private RemoveBankCardCallback mCallback;

    public RemoveBankCardPresenter(Context context, RemoveBankCardCallback callback) {
        mCallback = callback;
        mRemoveBankCardModel = new RemoveBankCardModelImpl(context, this);
    }

    @Override
    public void onSuccess(String data) {
        // Whatever string the model returns is ignored. The view only learns that removal
        // succeeded.
        mCallback.removeBankCard();
    }

    @Override
    public void onError(String code, String error) {
        mCallback.removeBankCardError(code, error);
    }

    public void RemoveBankCard(String bankCardID) {
        mRemoveBankCardModel.removeBankCard(bankCardID);
    }
}
