/*
 * Submits a real name and ID card number for identity review and reports the outcome to the view.
 * review hands both values to the model, which replies to this presenter, and each result is
 * passed to the matching ReviewCallback method.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.ReviewModel;
import com.ralnebex.redpacketsdk.a.a.ReviewModelImpl;
import com.ralnebex.redpacketsdk.callback.ReviewCallback;

/**
 * ReviewPresenter
 */

public class ReviewPresenter implements RPValueCallback<String> {

    private ReviewModel mReviewModel;
    private ReviewCallback mCallback;

    public ReviewPresenter(Context context, ReviewCallback callback) {
        mCallback = callback;
        mReviewModel = new ReviewModelImpl(context, this);
    }

    @Override
    public void onSuccess(String data) {
        // The model's result string reaches the view unchanged.
        mCallback.onReviewSuccess(data);
    }

    @Override
    public void onError(final String code, final String error) {
        mCallback.onReviewError(code, error);
    }

    public void review(String RealName, String IDCardNo) {
        mReviewModel.review(RealName, IDCardNo);
    }
}
