/*
 * Runs an SMS check for a device change through a DeviceChangePresenter model. applySmsCode asks
 * the model for a code, and the success callback hands the view a bill reference. verifySmsCode
 * later sends the typed code together with that reference. Each model callback maps to one view
 * method with the same arguments.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.DeviceChangePresenter;
import com.ralnebex.redpacketsdk.contract.DeviceVerifyContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class DeviceVerifyPresenter extends BasePresenter<DeviceVerifyContract.View>
        implements DeviceChangePresenter.DeviceChangeView,
        DeviceVerifyContract.Presenter<DeviceVerifyContract.View> {

    private DeviceChangePresenter mDeviceVerifyModel;

    public DeviceVerifyPresenter() {
        mDeviceVerifyModel = new DeviceChangePresenter();
        mDeviceVerifyModel.attach(this);
    }

    @Override
    public void applySmsCode() {
        mDeviceVerifyModel.requestDeviceChange();
    }

    @Override
    public void verifySmsCode(String code, String billRef) {
        // The presenter keeps no copy of the bill reference, so the caller must pass back the one
        // delivered by onApplySmsCodeSuccess.
        mDeviceVerifyModel.verifySmsCode(code, billRef);
    }

    @Override
    public void onApplySmsCodeSuccess(String billRef) {
        mView.onApplySmsSuccess(billRef);
    }

    @Override
    public void onApplySmsCodeError(String errorCode, String errorMsg) {
        mView.onApplySmsError(errorCode, errorMsg);
    }

    @Override
    public void onVerifySmsCodeSuccess() {
        mView.onVerifySmsSuccess();
    }

    @Override
    public void onVerifySmsCodeError(String errorCode, String errorMsg) {
        mView.onVerifySmsError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mDeviceVerifyModel.detach();
    }
}
