package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Password payment for packets and transfers. Covers wrong-password retries, device SMS checks and
 * a two-step card payment of applyPay then verifyPay.
 */
public interface PwdPayContract {
    /**
     * Send and transfer errors carry an int type, while apply and verify errors carry a string
     * status, so the two are not interchangeable.
     */
    interface View{

        /**
         *
         * 支付密码错误提示
         * @param type 提示类型, 5 或 6
         * @param msg 错误提示语
         * **/
        void showPayPwdErrorDialog(int type,String msg);

        /**
         *
         * 需要弹出设备安全短信界面
         * **/
        void showDeviceSmsDialog(String billRef,String phoneNo);

        /**
         * 发红包成功，发送到聊天
         * */
        void sendPacketToChat(String redPacketId);
        /**
         * 显示请求红包错误
         * **/
        void sendPacketError(int type ,String msg);

        /**
         * 转账成功支付对应接口
         * **/
        void sendTransferToChat(String time);

        /**
         * 显示转账信息错误
         * **/
        void sendTransferError(int type ,String msg);

        /**
         * 申请支付成功
         * **/
        void applyPaySuccess(BankInfo bankInfo);

        /**
         * 申请支付失败
         * **/
        void applyPayError(String status,String msg);
        /**
         * 支付成功
         * **/
        void verifyPaySuccess(String tradeNo);

        /**
         * 支付失败
         * **/
        void verifyPayError(String status,String msg);

    }

    /**
     * applyPay requests a card payment of the amount, and verifyPay then finishes the same payment
     * with the SMS code. checkRedPacketStatus takes the same rid, offset and length that openRedPacket
     * does.
     */
    interface Presenter<V> extends IBasePresenter<V>{
        /**
         * 更新设置信息
         * **/
        void updateSetting();

        /**
         * 发送红包
         * **/
        void sendRedPacket(RedPacketInfo redPacketInfo);
        /**
         * 发送支付转账
         * **/
        void sendTransferPacket(RedPacketInfo redPacketInfo);
        /**
         * 发送支付请求
         * @param bankInfo 银行卡信息
         * @param amount 支付金额
         * **/
        void applyPay(BankInfo bankInfo, String amount);
        /**
         * 验证支付场景，二次支付，第一次验证支付密码完成，第二次验证短信验证码
         * **/
        void verifyPay(PayInfo payInfo,String amount);
        /**
         * 设备安全短信
         * **/
        void sendSms();
        /**
         * 轮询红包状态，红包状态成功，支付成功
         *  @param rid 红包Id
         *  @param offset  详情列表起点
         * @param length  详情列表长度
         * **/
        void checkRedPacketStatus(final String rid, final int offset, final int length);
    }
}
