/*
 * Creates payment orders through two helpers, AliPayInfoHelper and RpWxPayInfoHelper, and reports
 * each order's info map, or an error, to a PaymentOrderView. Both methods send only the amount, in
 * an Amount field, each through its own helper and to its own endpoint. Each call gets a new
 * callback. The callbacks are inner classes that check isDetached() before touching the shared
 * view, so replies that arrive after detaching are dropped.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.AliPayInfoHelper;
import com.ralnebex.redpacketsdk.settings.RpWxPayInfoHelper;

import java.util.HashMap;
import java.util.Map;

public class PaymentOrderPresenter extends BasePresenter2<PaymentOrderPresenter.PaymentOrderView> {

    public interface PaymentOrderView {
        void onAliPayOrderSuccess(Map<String, String> info);

        void onAliPayOrderError(String errorCode, String errMsg);

        void onWxPayOrderSuccess(Map<String, String> info);

        void onWxPayOrderError(String errorCode, String errMsg);
    }

    /**
     * amount is sent as the caller's string, with no parsing or range check; an empty or null
     * amount is sent as it is.
     */
    public void createAliPayOrder(String amount) {
        AliPayInfoHelper aliPayHelper = new AliPayInfoHelper();
        aliPayHelper.setCallback(new AliPayOrderCallback());
        Map<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        aliPayHelper.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/alipay/order", params);
    }

    public void createWxPayOrder(String amount) {
        RpWxPayInfoHelper wxPayHelper = new RpWxPayInfoHelper();
        wxPayHelper.setCallback(new WxOrderCallback());
        Map<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        wxPayHelper.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/wechat/order", params);
    }

    public class AliPayOrderCallback implements RPValueCallback<Map<String, String>> {

        @Override
        public void onSuccess(Map<String, String> data) {
            deliverAliPayOrder(data);
        }

        /**
         * The info map goes to the view exactly as the helper built it.
         */
        public void deliverAliPayOrder(Map<String, String> data) {
            if (isDetached()) {
                return;
            }
            view.onAliPayOrderSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onAliPayOrderError(errorCode, errMsg);
        }
    }

    public class WxOrderCallback implements RPValueCallback<Map<String, String>> {

        @Override
        public void onSuccess(Map<String, String> data) {
            deliverWxOrder(data);
        }

        /**
         * Works like deliverAliPayOrder but calls the Wx view methods; keep each callback paired
         * with its own view methods when changing either channel.
         */
        public void deliverWxOrder(Map<String, String> data) {
            if (isDetached()) {
                return;
            }
            view.onWxPayOrderSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onWxPayOrderError(errorCode, errMsg);
        }
    }
}
