/*
 * Requests an Alipay order for a token and turns the model's map result into two strings for the
 * view. The presenter builds its model with itself as the RPValueCallback, so getAliPayOrderInfo
 * starts a request and the outcome comes back through onSuccess or onError, which forward to
 * AliPayOrderCallback.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.AliPayOrderModel;
import com.ralnebex.redpacketsdk.a.a.AliPayOrderModelImpl;
import com.ralnebex.redpacketsdk.callback.AliPayOrderCallback;

import java.util.Map;

public class AliPayOrderPresenter implements RPValueCallback<Map<String,String>> {
    private AliPayOrderModel mGetAliPayInfoModel;
    private AliPayOrderCallback mCallback;

    public AliPayOrderPresenter(Context context, AliPayOrderCallback callback) {
        this.mCallback = callback;
        this.mGetAliPayInfoModel = new AliPayOrderModelImpl(context,this);
    }

    @Override
    public void onSuccess(Map<String,String> paymentMap) {
        // Map.get yields null for a missing key, so an absent order or billRef reaches toAliPay as
        // null.
        String order = paymentMap.get("order");
        String billRef = paymentMap.get("billRef");
        mCallback.toAliPay(order,billRef);
    }

    @Override
    public void onError(String code, String message) {
        mCallback.onOrderError(code, message);
    }

    public void getAliPayOrderInfo(String token) {
        mGetAliPayInfoModel.requestAliPayOrder(token);
    }
}
