/*
 * Binds a bank card in two network steps and reports each outcome to a BindCardView. bindCard
 * sends the card holder's details through an ApplyPayHelper. verifyCard sends them again, with a
 * bill reference and an SMS captcha, through a VerifyPayHelper. Each call creates its own helper
 * and callback, so replies to separate calls arrive separately, each on its own view method.
 * updateSettings starts a SettingLoader whose result is not passed to the view.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.ApplyPayHelper;
import com.ralnebex.redpacketsdk.settings.VerifyPayHelper;
import com.ralnebex.redpacketsdk.settings.SettingLoader;
import com.ralnebex.redpacketsdk.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class BindCardPresenter2 extends BasePresenter2<BindCardPresenter2.BindCardView> {

    public interface BindCardView {

        void onBindCardSuccess(String billRef);

        void onBindCardError(String errorCode, String errMsg);

        void onCardVerifySuccess(String data);

        void onCardVerifyError(String errorCode, String errMsg);
    }

    /**
     * Only the four identity fields are sent; billRef and smsCode on bankInfo are ignored here. A
     * null field goes into the HashMap as a null value.
     */
    public void bindCard(BankInfo bankInfo) {
        ApplyPayHelper bindCardRequest = new ApplyPayHelper();
        bindCardRequest.setCallback(new BindCardCallback());
        Map<String, String> params = new HashMap<>();
        params.put("CardNo", bankInfo.cardNo);
        params.put("IDCard", bankInfo.IDNo);
        params.put("Realname", bankInfo.realName);
        params.put("Telephone", bankInfo.phoneNo);
        bindCardRequest.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/bindcard-request", params);
    }

    /**
     * Reads six fields of bankInfo, so the caller must fill in billRef and smsCode, which bindCard
     * does not send.
     */
    public void verifyCard(BankInfo bankInfo) {
        VerifyPayHelper verifyCardRequest = new VerifyPayHelper();
        verifyCardRequest.setCallback(new CardVerifyCallback());
        Map<String, String> params = new HashMap<>();
        params.put("CardNo", bankInfo.cardNo);
        params.put("IDCard", bankInfo.IDNo);
        params.put("Realname", bankInfo.realName);
        params.put("Telephone", bankInfo.phoneNo);
        params.put("BillRef", bankInfo.billRef);
        params.put("Captcha", bankInfo.smsCode);
        verifyCardRequest.executeWithParams("https://api.sdk-host.example/api/hongbao/payment/bindcard-verify", params);
    }

    /**
     * No callback is set on the SettingLoader, so the view never hears whether this call succeeded
     * or failed.
     */
    public void updateSettings() {
        DebugLog.d("PhoneCaptchaModel", "update setting");
        new SettingLoader().execute("https://api.sdk-host.example/api/hongbao/settings");
    }

    /**
     * These callbacks are private, so only this class can create them.
     */
    private class BindCardCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverBindCard(data);
        }

        /**
         * Drops the reply when isDetached() is true. Otherwise the raw string goes to
         * onBindCardSuccess, whose parameter calls it the bill reference.
         */
        public void deliverBindCard(String data) {
            if (isDetached()) {
                return;
            }
            view.onBindCardSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onBindCardError(errorCode, errMsg);
        }
    }

    private class CardVerifyCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverCardVerify(data);
        }

        public void deliverCardVerify(String data) {
            if (isDetached()) {
                return;
            }
            view.onCardVerifySuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onCardVerifyError(errorCode, errMsg);
        }
    }
}
