/*
 * Contract for the initial setting load. onSettingSuccess carries no data, and onSettingError
 * carries a string code and message.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface SettingContract {

    interface View {

        /**
         * 初始化成功
         **/
        void onSettingSuccess();

        /**
         * 初始化失败
         **/
        void onSettingError(String code, String msg);

    }

    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 基本信息初始化
         **/
        void initSetting();
    }
}
