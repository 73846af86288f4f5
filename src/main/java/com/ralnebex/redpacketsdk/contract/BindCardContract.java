package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Card binding contract. Card bin lookup names the bank, bindBankCard yields the billRef handed to
 * toPhoneCaptcha, and applyPay also carries the amount.
 */
public interface BindCardContract {
    /**
     * showBankName takes an int card number length, while the error callbacks take string codes.
     */
    interface View{

        /**
         *
         * 获取银行名称及支行名称信息
         * @param bankName 银行名称
         * @param cardNoLength 卡号长度
         * **/
        void showBankName(String bankName,int cardNoLength);

        /**
         *
         * 绑定成功前往短信验证界面
         * **/
        void toPhoneCaptcha(String billRef);

        /**
         *获取账号实名信息
         * @param realName 真实姓名
         * @param idCard 身份证号
         * **/
        void showRealName(String realName,String idCard);


        /**
         * 绑定结果页面
         * **/
        void onApplyPaySuccess(BankInfo bankInfo);


        /**
         * 显示绑定失败
         * **/
        void onApplyPayError(String status, String msg);


        /**
         * 获取银行卡的卡bin 信息失败直接弹出提示
         * **/
        void onCardBinError(String code, String msg);


        /**
         * Error for the real-name lookup, kept apart from the card bin and bind errors.
         */
        void onRealNameInfoError(String code, String msg);

        /**
         * 获取绑定信息错误
         * **/
        void onBindCardError(String code, String msg);

    }

    interface Presenter<V> extends IBasePresenter<V> {


        /**
         * 获取实名信息
         * **/
        void getRealNameInfo();


        /**
         * 获取银行卡卡bin信息
         * @param bankCardNo 银行卡号
         * **/
        void getCardBin(String  bankCardNo);

        /**
         * 绑定银行卡的bindId
         * @param bankInfo 绑定信息
         * **/
        void bindBankCard(BankInfo bankInfo);

        /**
         * 更新设置信息
         * **/
        void updateSetting();


        /**
         * Result comes back through onApplyPaySuccess, or through onApplyPayError with a status
         * string.
         */
        void applyPay(BankInfo bankInfo, String amount);
    }
}
