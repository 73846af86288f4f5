package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.Map;

/**
 * Password-free purchase through Alipay or WeChat Pay. Both take the amount, and each has its own
 * success and error callback.
 */
public interface NoPwdPayContract {
    /**
     * The Alipay order arrives as one string and the WeChat order as a key-value map. Both come
     * with the order's billRef.
     */
    interface View{

        /**
         * 唤起支付宝支付
         * **/
        void onAliPayOrderSuccess(String alipayInfo, String billRef);

        /**
         * 获取支付宝订单错误
         **/
        void onAliPayOrderError(String code, String msg);

        /**
         * 唤起微信支付
         * **/
        void onWxPayOrderSuccess(Map<String, String> wxPayInfo, String billRef);

        /**
         * 获取微信订单错误
         **/
        void onWxPayOrderError(String code, String msg);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 获取支付宝支付信息
         **/
        void getAliPayOrderInfo(String amount);

        /**
         * 获取微信支付信息
         **/
        void getWxPayOrderInfo(String amount);
    }
}
