/*
 * Contract for the recharge prompt. getRechargeInfo takes the current amount as a string. The view
 * answers with a pay tip dialog, an add-card dialog, a recharge dialog, or an error with a string
 * code and message.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface RechargeContract {
    interface View{

        /**
         *
         * 支付页面，余额不足，或者没有支付密码时候引导用户去支付的页面
         *
         *  @param status 状态码
         *  @param payGuide 支付引导信息
         * **/
        void showPayTipDialog(int status,PayInfo payGuide);

        /**
         * Takes the same packet and PayInfo pair as showRechargeDialog.
         */
        void showAddCardDialog(RedPacketInfo mRedPacketInfo, PayInfo nopassChangePay);

        void showRechargeDialog(RedPacketInfo mRedPacketInfo, PayInfo nopassChangePay);

        /**
         * 获取充值信息错误
         **/
        void onRechargeCardError(String code, String msg);
    }

    interface Presenter<V> extends IBasePresenter<V>{
        /**
         * 充值信息
         * **/
        void getRechargeInfo(String currentAmount);
    }
}
