/*
 * Contract with one presenter call that sends an error message string up as a log.
 */
package com.ralnebex.redpacketsdk.contract;

/**
 * Uploads the local error log. It has no view, so the presenter is not an IBasePresenter.
 */
public interface LogContract {

    interface Presenter {

        /**
         * 上传错误日志
         * **/
        void uploadLog(String errorMsg);
    }

}
