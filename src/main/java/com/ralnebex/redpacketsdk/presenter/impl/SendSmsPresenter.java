/*
 * Sends an SMS verification code through the model and passes the result on as it is. The caller
 * gets the same map on success, or the same code and message on error. TransferPacketPresenter
 * uses this for the device SMS check.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.SendSmsModel;
import com.ralnebex.redpacketsdk.a.a.SendSmsModelImpl;

import java.util.HashMap;

/**
 * SendSmsPresenter
 */

public class SendSmsPresenter implements RPValueCallback<HashMap<String, String>> {
    /**
     * A generic value callback is used instead of a view interface, so callers decide themselves
     * how to show the result map.
     */
    private RPValueCallback<HashMap<String, String>> mCallback;
    private SendSmsModel mSendSmsModel;

    public SendSmsPresenter(Context context, RPValueCallback<HashMap<String, String>> callback) {
        mCallback = callback;
        mSendSmsModel = new SendSmsModelImpl(context, this);
    }

    public void sendSms() {
        mSendSmsModel.sendSms();
    }

    @Override
    public void onSuccess(HashMap<String, String> data) {
        mCallback.onSuccess(data);
    }

    @Override
    public void onError(String code, String error) {
        mCallback.onError(code, error);
    }

}
