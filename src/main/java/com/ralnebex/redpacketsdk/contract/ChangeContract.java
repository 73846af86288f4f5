/*
 * Contract between the balance screen and its presenter. The presenter asks for the balance and
 * for the card info. The view then shows the balance, sends the user to bind a card or to
 * withdraw, or shows an error with a string code and message.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface ChangeContract {

    /**
     * toBindCard gets only an int status, while toWithdraw gets the full WithdrawInfo to carry on
     * with.
     */
    interface View{

        /**
         * 显示余额
         * **/
        void showBalance(String balance);


        /**
         * 提现页面获取提现信息
         * @param info 提现信息
         * **/
        void WithdrawInfoSuccess(WithdrawInfo info);

        /**
         * 获取余额信息错误
         **/
        void onBalanceError(String code, String msg);

        /**
         *
         * 如果没有列表信息，去添加绑定界面
         * **/
        void toBindCard(int status);

        /**
         *
         * 如果有对应银行卡
         *
         * @param withdrawData 提现信息
         *
         * **/
        void toWithdraw(WithdrawInfo withdrawData);

        /**
         * 获取银行列表信息错误
         **/
        void onCardInfoError(String code, String msg);
    }

    interface Presenter<V> extends IBasePresenter<V> {


        /**
         * 获取信息
         * **/
        void getBalance();


        /**
         * 尝试进入提现界面
         * **/
        void getCardInfo();
    }
}
