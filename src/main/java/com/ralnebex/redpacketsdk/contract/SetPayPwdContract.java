/*
 * Contract for setting the pay password. setPayPwd takes the card data as a BankInfo. The view
 * then moves on through toChangActivity or shows an error code and message.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface SetPayPwdContract {
    interface View{
        /**
         * 设置支付密码错误
         * **/
        void onPayPwdError(String code, String msg);

        /**
         * 完成支付密码跳转
         * **/
        void toChangActivity();
    }

    interface Presenter<V> extends IBasePresenter<V>{

        /**
         * 只需要更新信息
         * **/
        void updateSetting();

        /**
         * 设置支付密码
         * **/
        void setPayPwd(BankInfo bankInfo);
    }

}
