package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Token authorization contract. Success reports only the auth token, and failure reports a string
 * code and message.
 */
public interface AuthTokenContract {

    interface View {

        /**
         * 授权Token成功
         **/
        void onAuthTokenSuccess(String authToken);

        /**
         * 授权Token失败
         **/
        void onAuthTokenError(String code, String msg);

    }

    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 初始化免密授权Token
         **/
        void initAuthToken(TokenData data);
    }

}
