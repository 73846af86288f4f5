/*
 * Fetches the real name and ID card number already on file and shows them in the view.
 * getIDCardInfo starts the model request. onSuccess copies the two fields out of the returned
 * BankInfo, and errors go to the callback's onrError.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.ReviewInfoModel;
import com.ralnebex.redpacketsdk.a.a.ReviewInfoModelImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.IDCardInfoCallback;

/**
 * ReviewInfoPresenter
 */

public class ReviewInfoPresenter implements RPValueCallback<BankInfo> {
    private ReviewInfoModel mReviewInfoModel;
    private IDCardInfoCallback mCallback;

    public ReviewInfoPresenter(Context context, IDCardInfoCallback callback) {
        mCallback = callback;
        mReviewInfoModel = new ReviewInfoModelImpl(context, this);
    }

    @Override
    public void onSuccess(BankInfo data) {
        // The name is shown before the ID number. A null BankInfo would throw here, since it is
        // used without a check.
        mCallback.showRealName(data.realName);
        mCallback.showIDCardNo(data.IDNo);
    }

    @Override
    public void onError(String code, String error) {
        // The callback method name is used exactly as declared on IDCardInfoCallback.
        mCallback.onrError(code, error);
    }

    public void getIDCardInfo() {
        mReviewInfoModel.getReviewInfo();
    }
}
