/*
 * Drives card binding through a CardPresenter model. Real-name lookup, card BIN lookup, binding,
 * the setting update and a recharge request are forwarded to it, and each success or error
 * callback becomes one view call. applyPay keeps the card info it was given. The later
 * apply-success callback stamps the returned bill reference on that info and hands the whole
 * object to the view.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.CardPresenter;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.BindCardContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

public class BindCardPresenter extends BasePresenter<BindCardContract.View>
        implements CardPresenter.View2, BindCardContract.Presenter<BindCardContract.View> {

    private CardPresenter mBindCardModel;
    /**
     * Set only by applyPay and read by onApplySuccess, so applyPay must run before that callback
     * arrives. A later applyPay replaces it.
     */
    private BankInfo mBankInfo;

    public BindCardPresenter(){
        mBindCardModel = new CardPresenter();
        mBindCardModel.attach(this);
    }

    @Override
    public void getRealNameInfo() {
        mBindCardModel.loadRealNameInfo();
    }

    @Override
    public void getCardBin(String cardNum) {
        mBindCardModel.loadCardBin(cardNum);
    }

    @Override
    public void bindBankCard(BankInfo info) {
        mBindCardModel.bindCard(info);
    }

    @Override
    public void updateSetting() {
        // The SHA256 preference is switched on before the model's update request is sent, whatever
        // that request's outcome.
        RPPreferenceManager.getInstance().setSHA256(true);
        mBindCardModel.updateSetting();
    }

    @Override
    public void applyPay(BankInfo info, String amount) {
        mBankInfo = info;
        mBindCardModel.recharge(info, amount);
    }

    /** RealNameInfo返回 */
    @Override
    public void onRealNameInfoSuccess(BankInfo info) {
        mView.showRealName(info.realName, info.IDNo);
    }

    @Override
    public void onRealNameInfoError(String errorCode, String errorMsg) {
        mView.onRealNameInfoError(errorCode, errorMsg);
    }

    /** 绑卡返回 */
    @Override
    public void onBindCardSuccess(String billRef){
        mView.toPhoneCaptcha(billRef);
    }

    @Override
    public void onBindCardError(String errorCode, String errorMsg){
        mView.onBindCardError(errorCode, errorMsg);
    }

    /** CardBin返回 */
    @Override
    public void onCardBinSuccess(BankInfo bankInfo) {
        mView.showBankName(bankInfo.bankName, bankInfo.cardNoLength);
    }

    @Override
    public void onCardBinError(String errorCode, String errorMsg) {
        mView.onCardBinError(errorCode, errorMsg);
    }


    /** ApplyPay返回 */
    @Override
    public void onApplySuccess(String billRef) {
        // The bill reference is written into the same BankInfo object the caller passed to
        // applyPay, so the caller's object changes too.
        mBankInfo.billRef = billRef;
        mView.onApplyPaySuccess(mBankInfo);
    }

    @Override
    public void onApplyError(String errorCode, String errorMsg) {
        mView.onApplyPayError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mBindCardModel.detach();
    }

}
