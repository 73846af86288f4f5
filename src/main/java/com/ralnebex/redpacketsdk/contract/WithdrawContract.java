/*
 * Pairs a withdraw view with its presenter. The presenter takes a card id, an amount and a pay
 * password, all as strings, and the view hears back through one of its two callbacks.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Withdraws change to a bank card. On success dismissAndRefresh is called, otherwise
 * onWithdrawError.
 */
public interface WithdrawContract {
    interface View{
        /**
         * 提现成功, 关闭并刷新
         * **/
        void dismissAndRefresh();

        /**
         * 提现错误
         * **/
        void onWithdrawError(String code, String msg);
    }

    interface Presenter<V> extends IBasePresenter<V>{

        /**
         * 提现到银行卡
         * **/
        void withdrawToAccount(String bankCardId, String amount, String payPwd);
    }

}
