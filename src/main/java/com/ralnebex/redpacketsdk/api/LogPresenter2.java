/*
 * Uploads a log string and reports the server's status string, or an error, to a LogView. sendLog
 * creates a new UploadLogHelper and a new LogCallback for each call. The callback forwards nothing
 * once isDetached() is true.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.UploadLogHelper;

public class LogPresenter2 extends BasePresenter2<LogPresenter2.LogView> {

    public interface LogView {
        void onLogSuccess(String status);

        void onLogError(String errorCode, String errorMsg);
    }

    /**
     * The log text is sent as the raw body through executeWithBody, not as a parameter map like
     * the other requests use.
     */
    public void sendLog(String log) {
        UploadLogHelper uploadLogHelper = new UploadLogHelper();
        // Because each upload gets its own callback, the reply to each of several overlapping
        // uploads reaches the view once.
        uploadLogHelper.setCallback(new LogCallback());
        uploadLogHelper.executeWithBody("https://api.sdk-host.example/log", log);
    }

    public class LogCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String data) {
            deliverLog(data);
        }

        /**
         * The raw reply string is passed on as the status without any parsing.
         */
        public void deliverLog(String data) {
            if (isDetached()) {
                return;
            }
            view.onLogSuccess(data);
        }

        @Override
        public void onError(String errorCode, String errMsg) {
            if (isDetached()) {
                return;
            }
            view.onLogError(errorCode, errMsg);
        }
    }
}
