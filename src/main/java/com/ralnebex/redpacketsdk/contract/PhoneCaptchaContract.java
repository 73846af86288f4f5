package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * SMS step after entering a card. startCountdown begins the timer with the new billRef, and
 * toSetPayPwd hands on a payToken.
 */
public interface PhoneCaptchaContract {


    interface View {

        /**
         * 绑定新银行卡失败
         **/
        void onBindCardError(String status, String msg);

        /**
         * 设置支付密码
         * **/
        void toSetPayPwd(String payToken);

        /**
         * 开始验证码倒计时
         * @param billRef  发送验证码返回的billRef
         */
        void startCountdown(String billRef);

        /**
         * 添加卡片校验错误
         * **/
        void onCardVerifyError(String status,String msg);

    }

    /**
     * bindBankCard and bindCardVerify both take the card info. Errors are split between
     * onBindCardError and onCardVerifyError, both with a status string.
     */
    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 更新设置信息
         * **/
        void updateSetting();

        /**
         * 新银行卡校验
         * @param bankInfo  银行卡信息
         **/
        void bindBankCard(BankInfo bankInfo);

        /**
         *
         * 卡片校验
         * @param bankInfo  银行卡信息
         **/
        void bindCardVerify(BankInfo bankInfo);

    }
}
