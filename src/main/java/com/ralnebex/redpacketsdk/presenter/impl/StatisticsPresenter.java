/*
 * Sends a statistics report through the model and passes the result string or error straight back
 * to the caller's value callback. sendStatistics starts the request, and no state is kept between
 * calls.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.StatisticsModel;
import com.ralnebex.redpacketsdk.a.a.StatisticsModelImpl;

/**
 * StatisticsPresenter
 */

public class StatisticsPresenter implements RPValueCallback<String> {

    private RPValueCallback<String> mCallback;
    private StatisticsModel mStatisticsModel;

    public StatisticsPresenter(Context context, RPValueCallback<String> callback) {
        // The model is created before the callback is stored, so a reply must not arrive during
        // construction.
        mStatisticsModel = new StatisticsModelImpl(context, this);
        mCallback = callback;
    }

    public void sendStatistics() {
        mStatisticsModel.sendStatistics();
    }

    @Override
    public void onSuccess(String data) {
        mCallback.onSuccess(data);
    }

    @Override
    public void onError(String code, String error) {
        mCallback.onError(code, error);
    }
}
