/*
 * Checks an SMS code entered for a phone number and passes the model's result string or error
 * straight back to the caller's value callback. verifySmsCode starts the request, and no state is
 * kept here.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.VerifySmsModel;
import com.ralnebex.redpacketsdk.a.a.VerifySmsModelImpl;

/**
 * VerifySmsPresenter
 */

public class VerifySmsPresenter implements RPValueCallback<String> {
    private RPValueCallback<String> mCallback;
    private VerifySmsModel mVerifySmsModel;

    public VerifySmsPresenter(Context context, RPValueCallback<String> callback) {
        mCallback = callback;
        mVerifySmsModel = new VerifySmsModelImpl(context, this);
    }

    public void verifySmsCode(String code, String phoneNumber) {
        // The code comes first and the phone number second, in the order the model method
        // declares.
        mVerifySmsModel.verifySmsCode(code, phoneNumber);
    }

    @Override
    public void onSuccess(String data) {
        mCallback.onSuccess(data);
    }

    @Override
    public void onError(String code, String error) {
        mCallback.onError(code, error);
    }
}
