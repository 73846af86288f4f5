/*
 * Fetches a red-packet token through a TokenPresenter model and passes its success or error result
 * unchanged to the view. The constructor registers this presenter as the model's listener, and
 * detach releases both.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.contract.RPTokenContract;
import com.ralnebex.redpacketsdk.api.TokenPresenter;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class RPTokenPresenter extends BasePresenter<RPTokenContract.View> implements
        TokenPresenter.TokenView,
        RPTokenContract.Presenter<RPTokenContract.View> {
    private TokenPresenter mRPTokenModel;

    public RPTokenPresenter() {
        mRPTokenModel = new TokenPresenter();
        mRPTokenModel.attach(this);
    }

    @Override
    public void initRPToken(TokenData tokenData) {
        // The result arrives through onRPTokenSuccess or onRPTokenError.
        mRPTokenModel.fetchToken(tokenData);
    }

    @Override
    public void onRPTokenSuccess(String successMsg) {
        mView.onTokenSuccess(successMsg);
    }

    @Override
    public void onRPTokenError(String code, String errorMsg) {
        mView.onTokenError(code, errorMsg);
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mRPTokenModel.detach();
    }

}
