/*
 * Handles the SMS step of card binding through a BindCardPresenter2 model. bindBankCard asks for a
 * code, and its success starts the view's countdown with the bill reference. bindCardVerify checks
 * the card, and its success moves the view to setting a pay password. updateSetting turns on the
 * SHA256 preference before asking the model to update settings.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.BindCardPresenter2;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.PhoneCaptchaContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

public class PhoneCaptchaPresenter extends BasePresenter<PhoneCaptchaContract.View>
        implements BindCardPresenter2.BindCardView,
        PhoneCaptchaContract.Presenter<PhoneCaptchaContract.View> {

    private BindCardPresenter2 mPhoneCaptchaModel;

    public PhoneCaptchaPresenter() {
        mPhoneCaptchaModel = new BindCardPresenter2();
        mPhoneCaptchaModel.attach(this);
    }

    @Override
    public void bindBankCard(BankInfo info) {
        mPhoneCaptchaModel.bindCard(info);
    }

    @Override
    public void bindCardVerify(BankInfo info) {
        mPhoneCaptchaModel.verifyCard(info);
    }

    @Override
    public void updateSetting() {
        // The preference is set before the request is sent, independent of that request's outcome.
        RPPreferenceManager.getInstance().setSHA256(true);
        mPhoneCaptchaModel.updateSettings();
    }

    @Override
    public void onBindCardSuccess(String billRef) {
        mView.startCountdown(billRef);
    }

    @Override
    public void onBindCardError(String errorCode, String errorMsg) {
        mView.onBindCardError(errorCode, errorMsg);
    }

    @Override
    public void onCardVerifySuccess(String billRef) {
        mView.toSetPayPwd(billRef);
    }

    @Override
    public void onCardVerifyError(String errorCode, String errorMsg) {
        mView.onCardVerifyError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mPhoneCaptchaModel.detach();
    }
}
