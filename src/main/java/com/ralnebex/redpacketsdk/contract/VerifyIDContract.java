package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Real-name check. getIDCardInfo fills showIDCardInfo and VerifyID submits the two ID card photos,
 * with separate callbacks for fetch and verify errors.
 */
public interface VerifyIDContract {
    interface View{

        /**
         * 显示获取账户的姓名和身份证信息
         **/
        void showIDCardInfo(String realName, String idCardNo);

        /**
         * 实名信息验证错误
         **/
        void onVerifyIDError(String code, String msg);

        /**
         * 获取实名信息错误
         **/
        void onIDCardInfoError(String code, String msg);


        /**
         * 实名信息验证成功
         **/
        void onVerifyIDSuccess(String msg);

    }

    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 返回姓名和身份证
         **/
        void getIDCardInfo();

        /**
         * 提交身份信息
         * **/
        void VerifyID(String frontImagePath, String backImagePath);
    }
}
