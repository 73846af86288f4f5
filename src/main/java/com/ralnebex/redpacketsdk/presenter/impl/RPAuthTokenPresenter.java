/*
 * Requests an auth token through an AuthTokenPresenter model and passes its success or error
 * result unchanged to the attached view. The constructor registers this presenter as the model's
 * listener. detach releases both the view and the model.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.contract.AuthTokenContract;
import com.ralnebex.redpacketsdk.api.AuthTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class RPAuthTokenPresenter extends BasePresenter<AuthTokenContract.View> implements
        AuthTokenPresenter.AuthTokenView, AuthTokenContract.Presenter<AuthTokenContract.View> {
    private AuthTokenPresenter mAuthTokenModel;

    public RPAuthTokenPresenter() {
        mAuthTokenModel = new AuthTokenPresenter();
        mAuthTokenModel.attach(this);
    }

    @Override
    public void initAuthToken(TokenData tokenData) {
        // The result comes back later, through onAuthTokenSuccess or onAuthTokenError.
        mAuthTokenModel.fetchAuthToken(tokenData);
    }

    @Override
    public void onAuthTokenSuccess(String successMsg) {
        mView.onAuthTokenSuccess(successMsg);
    }

    @Override
    public void onAuthTokenError(String code, String errorMsg) {
        mView.onAuthTokenError(code, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mAuthTokenModel.detach();
    }

}
