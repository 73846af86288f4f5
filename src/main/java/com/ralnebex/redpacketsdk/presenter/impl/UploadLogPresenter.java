/*
 * Uploads a log file through the model and deletes the local file once the upload succeeds.
 * uploadLog starts the request and onSuccess performs the delete. Nothing is done on error.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.UploadLogModel;
import com.ralnebex.redpacketsdk.a.a.UploadLogModelImpl;
import com.ralnebex.redpacketsdk.utils.FileUtil;

/**
 * UploadLogPresenter
 */

public class UploadLogPresenter implements RPValueCallback<String> {
    private UploadLogModel mUploadLogModel;

    public UploadLogPresenter(Context context) {
        mUploadLogModel = new UploadLogModelImpl(context, this);
    }

    public void uploadLog(String logPath) {
        mUploadLogModel.uploadLog(logPath);
    }

    @Override
    public void onSuccess(String data) {
        // deleteFile takes no path, so which file is removed is decided inside FileUtil, not by
        // the path given to uploadLog.
        FileUtil.getInstance().deleteFile();
    }

    @Override
    public void onError(String code, String error) {

    }
}
