package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Packet token setup. Success hands back the RP token, and failure a string code and
 * message.
 */
public interface RPTokenContract {


    interface View {

        /**
         * 渠道基本信息初始化
         **/
        void onTokenSuccess(String rpToken);

        /**
         * 用户获取token失败
         **/
        void onTokenError(String code, String msg);

    }

    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 基本信息初始化
         **/
        void initRPToken(TokenData data);
    }

}
