/*
 * Passes ID verification requests, made from a front and a back image path, to the
 * IdVerifyPresenter model, along with requests for stored ID card info. Each model callback is
 * forwarded straight to the matching view method.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.IdVerifyPresenter;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.VerifyIDContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class VerifyIDPresenter extends BasePresenter<VerifyIDContract.View> implements IdVerifyPresenter.IdVerifyView, VerifyIDContract.Presenter<VerifyIDContract.View> {

    private IdVerifyPresenter mVerifyIDModel;

    public VerifyIDPresenter() {
        mVerifyIDModel = new IdVerifyPresenter();
        mVerifyIDModel.attach(this);
    }


    @Override
    public void VerifyID(String frontImagePath, String backImagePath) {
        mVerifyIDModel.verifyId(frontImagePath, backImagePath);
    }

    @Override
    public void getIDCardInfo() {
        mVerifyIDModel.fetchIdCardInfo();
    }

    @Override
    public void onVerifyIDSuccess(String response) {
        mView.onVerifyIDSuccess(response);
    }

    @Override
    public void onVerifyIDError(String errorCode, String errorMessage) {
        mView.onVerifyIDError(errorCode, errorMessage);
    }

    @Override
    public void onIDCardInfoSuccess(BankInfo bankInfo) {
        // Only the real name and ID number are taken from the BankInfo; its other fields are not
        // passed to the view.
        mView.showIDCardInfo(bankInfo.realName, bankInfo.IDNo);
    }

    @Override
    public void onIDCardInfoError(String errorCode, String errorMessage) {
        mView.onIDCardInfoError(errorCode, errorMessage);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mVerifyIDModel.detach();
    }

}
