/*
 * Sends an error text to the server through a LogPresenter2 model and, on success, deletes the
 * file held by FileUtil. It has no view, so nothing is shown either way.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.api.LogPresenter2;
import com.ralnebex.redpacketsdk.contract.LogContract;
import com.ralnebex.redpacketsdk.utils.FileUtil;

public class LogPresenter implements LogPresenter2.LogView, LogContract.Presenter {

    private LogPresenter2 mLogModel;

    public LogPresenter(){
        mLogModel = new LogPresenter2();
        mLogModel.attach(this);
    }

    @Override
    public void uploadLog(String errorMsg) {
        mLogModel.sendLog(errorMsg);
    }

    @Override
    public void onLogSuccess(String log) {
        FileUtil.getInstance().deleteFile();
    }

    /**
     * On failure the file is left in place.
     */
    @Override
    public void onLogError(String errorCode, String errorMsg) {
    }
}
