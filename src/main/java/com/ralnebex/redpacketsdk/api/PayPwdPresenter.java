/*
 * Resets the payment password and separately triggers a settings reload. resetPayPwd posts the SMS
 * code and the new password through a WithdrawHelper. Its PayPwdCallback forwards the String reply
 * or the error code to PayPwdView while a view is attached. refreshSettings reports nothing back
 * to the view.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.WithdrawHelper;
import com.ralnebex.redpacketsdk.settings.SettingLoader;
import com.ralnebex.redpacketsdk.utils.DebugLog;

import java.util.HashMap;

public class PayPwdPresenter extends BasePresenter2<PayPwdPresenter.PayPwdView> {

    public interface PayPwdView {
        void onPayPwdSuccess(String result);

        void onPayPwdError(String code, String message);
    }

    public class PayPwdCallback implements RPValueCallback {
        @Override
        public void onSuccess(Object data) {
            deliverPayPwd((String) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onPayPwdError(code, msg);
        }

        /**
         * Success and error both skip the view when isDetached() is true, so a reply that arrives
         * after detach is dropped.
         */
        public void deliverPayPwd(String result) {
            if (isDetached()) {
                return;
            }
            view.onPayPwdSuccess(result);
        }
    }

    public void resetPayPwd(BankInfo bankInfo) {
        WithdrawHelper r = new WithdrawHelper();
        r.setCallback(new PayPwdCallback());

        HashMap<String, String> params = new HashMap<>();
        // Only smsCode and payPassword are read, so bankInfo must be non-null, and other BankInfo
        // fields have no effect on this request.
        params.put("Captcha", bankInfo.smsCode);
        params.put("PayPwd", bankInfo.payPassword);
        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/payment/reset-paypwd", params);
    }


    /**
     * 刷新设置
     */
    public void refreshSettings() {
        DebugLog.log("SetPayPwdModel", "update setting");
        // No callback is set on this SettingLoader, so its outcome never reaches PayPwdView.
        new SettingLoader().execute("https://rpv2.redpacket.example/api/hongbao/settings");
    }

}
