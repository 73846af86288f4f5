/*
 * Passes pay-password setup to the PayPwdPresenter model and sends its result to the view; on
 * success the view moves on through toChangActivity. updateSetting writes the SHA-256 preference
 * before it asks the model to refresh settings.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.PayPwdPresenter;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.SetPayPwdContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

public class SetPayPwdPresenter extends BasePresenter<SetPayPwdContract.View> implements PayPwdPresenter.PayPwdView, SetPayPwdContract.Presenter<SetPayPwdContract.View> {

	private PayPwdPresenter mSetPayPwdModel;

	public SetPayPwdPresenter() {
		mSetPayPwdModel = new PayPwdPresenter();
		mSetPayPwdModel.attach(this);
	}


	@Override
	public void setPayPwd(BankInfo bankInfo) {
		mSetPayPwdModel.resetPayPwd(bankInfo);
	}


	@Override
	public void updateSetting() {
		// The preference is set to true before the refresh request, and whatever the refresh
		// returns does not change it here.
		RPPreferenceManager.getInstance().setSHA256(true);
		mSetPayPwdModel.refreshSettings();
	}

	@Override
	public void onPayPwdSuccess(String response) {
		// The response string is not used; success only triggers navigation.
		mView.toChangActivity();
	}

	@Override
	public void onPayPwdError(String errorCode, String errorMessage) {
		mView.onPayPwdError(errorCode, errorMessage);
	}

	@Override
	public void detach(boolean isDestroy) {
		super.detach(isDestroy);
		mSetPayPwdModel.detach();
	}

}
