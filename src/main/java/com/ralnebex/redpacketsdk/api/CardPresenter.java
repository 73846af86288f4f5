/*
 * Presenter for card binding and top-up. It loads the user's real-name details, looks up card
 * details from a card number, sends bind-card and recharge requests, and starts a settings reload.
 * Each request builds a new helper with its own callback class. A success is cast to the type that
 * request returns, an error keeps its code and message, and both reach the view only while it is
 * attached. bindCard and recharge both use ApplyPayHelper, and each hands back a string that the
 * view receives as a bill reference.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.ApplyPayHelper;
import com.ralnebex.redpacketsdk.settings.CardBinHelper;
import com.ralnebex.redpacketsdk.settings.IdCardInfoRequest;
import com.ralnebex.redpacketsdk.settings.SettingLoader;
import com.ralnebex.redpacketsdk.utils.ApiUrls;
import com.ralnebex.redpacketsdk.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class CardPresenter extends BasePresenter2<CardPresenter.View2> {


    public interface View2 {

        void onRealNameInfoSuccess(BankInfo bankInfo);

        void onRealNameInfoError(String errorCode, String error);

        void onBindCardSuccess(String billRef);

        void onBindCardError(String errorCode, String error);

        void onCardBinSuccess(BankInfo data);

        void onCardBinError(String errorCode, String error);

        void onApplySuccess(String billRef);

        void onApplyError(String errorCode, String error);


    }

    /**
     * The reply arrives as a BankInfo through RealNameCallback.
     */
    public void loadRealNameInfo() {
        IdCardInfoRequest request = new IdCardInfoRequest();
        request.setCallback(new RealNameCallback());
        request.execute("https://rp.service.example/api/hongbao/realname/info");
    }

    /**
     * Sends the card number, ID number, real name and phone from data; any null field goes into
     * the map as null.
     */
    public void bindCard(BankInfo data) {
        ApplyPayHelper request = new ApplyPayHelper();
        request.setCallback(new BindCardCallback());
        Map<String, String> map = new HashMap<>();
        map.put("CardNo", data.cardNo);
        map.put("IDCard", data.IDNo);
        map.put("Realname", data.realName);
        map.put("Telephone", data.phoneNo);

        request.executeWithParams("https://rp.service.example/api/hongbao/payment/bindcard-request", map);
    }

    /**
     * cardNo is passed to ApiUrls to build the lookup URL; the reply arrives as a BankInfo through
     * CardBinCallback.
     */
    public void loadCardBin(String cardNo) {
        CardBinHelper cardBinHelper = new CardBinHelper();
        cardBinHelper.setCallback(new CardBinCallback());
        cardBinHelper.execute(ApiUrls.getInstance().getCardBinUrl(cardNo));
    }

    /**
     * No callback is attached, so the view is never told whether the settings reload succeeded.
     */
    public void updateSetting() {
        DebugLog.log("SetPayPwdModel", "update setting");//更新settings
        new SettingLoader().execute("https://rp.service.example/api/hongbao/settings");
    }

    /**
     * amount is sent exactly as given, with no parsing or range check here; the card id and the
     * same personal fields as bindCard identify the card to charge.
     */
    public void recharge(BankInfo data, String amount) {
        ApplyPayHelper helper = new ApplyPayHelper();
        helper.setCallback(new RechargeCallback());
        Map<String, String> map = new HashMap<>();
        map.put("Amount", amount);
        map.put("CardId", data.bankCardId);
        map.put("CardNo", data.cardNo);
        map.put("IDCard", data.IDNo);
        map.put("Realname", data.realName);
        map.put("Telephone", data.phoneNo);
        helper.executeWithParams("https://rp.service.example/api/hongbao/payment/recharge-request", map);
    }

    private class RealNameCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object object) {
            // Unchecked cast that runs before the detach check; a result of another type fails
            // here.
            handleRealNameSuccess((BankInfo) object);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onRealNameInfoError(errorCode, error);
        }
    }

    private void handleRealNameSuccess(BankInfo bankInfo) {
        if (isDetached()) {
            return;
        }
        view.onRealNameInfoSuccess(bankInfo);
    }


    private class BindCardCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object object) {
            // The returned string is treated as a bill reference and passed straight to the view.
            handleBindCardSuccess((String) object);
        }

        @Override
        public void onError(String errorCode, String error) {

            if (isDetached()) {
                return;
            }
            view.onBindCardError(errorCode, error);
        }
    }

    private void handleBindCardSuccess(String billRef) {
        if (isDetached()) {
            return;
        }
        view.onBindCardSuccess(billRef);
    }


    private class CardBinCallback implements RPValueCallback {


        @Override
        public void onSuccess(Object object) {
            handleCardBinSuccess((BankInfo) object);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onCardBinError(errorCode, error);
        }
    }

    private void handleCardBinSuccess(BankInfo data) {
        if (isDetached()) {
            return;
        }
        view.onCardBinSuccess(data);
    }

    public class RechargeCallback implements RPValueCallback {

        @Override
        public void onSuccess(Object object) {
            // A recharge success reports through onApplySuccess, and a failure through
            // onApplyError.
            handleRechargeSuccess((String) object);
        }

        @Override
        public void onError(String errorCode, String error) {
            if (isDetached()) {
                return;
            }
            view.onApplyError(errorCode, error);
        }
    }

    public void handleRechargeSuccess(String data) {
        if (isDetached()) {
            return;
        }
        view.onApplySuccess(data);
    }
}
