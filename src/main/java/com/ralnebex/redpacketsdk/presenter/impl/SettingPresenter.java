/*
 * Asks the settings model to fetch settings and tells the view only whether the fetch worked, with
 * the error code and message on failure.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.SettingsPresenter;
import com.ralnebex.redpacketsdk.contract.SettingContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class SettingPresenter extends BasePresenter<SettingContract.View> implements SettingsPresenter.SettingsView, SettingContract.Presenter<SettingContract.View> {

    private SettingsPresenter mSettingModel;

    public SettingPresenter() {
        mSettingModel= new SettingsPresenter();
        mSettingModel.attach(this);
    }

    @Override
    public void initSetting() {
        mSettingModel.fetchSettings();

    }

    @Override
    public void onSettingSuccess(String[] response) {
        // The response array is dropped, so the view learns only that the fetch succeeded.
        mView.onSettingSuccess();
    }

    @Override
    public void onSettingError(String errorCode, String errorMessage) {
        mView.onSettingError(errorCode, errorMessage);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mSettingModel.detach();
    }

}
