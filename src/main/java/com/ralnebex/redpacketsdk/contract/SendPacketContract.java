package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Send flow for packets and transfers. getPayInfo or getTransferInfo leads to a password,
 * no-password or pay-tip dialog, and the send then ends in a chat or error callback.
 */
public interface SendPacketContract {
    /**
     * Send and transfer errors use an int status, unlike the string code of showPayInfoError.
     */
    interface View{

        // 显示获取支付信息错误
        void showPayInfoError(String code, String msg);

        /**
         * 显示免密支付的过程
         **/
        void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        /**
         * 密码面板展示
         **/
        void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        /**
         * 需要弹出绑定
         * *
         * @param billRef  验证短信验证码的billRef
         * @param phoneNo  手机号
         ***/
        void showDeviceSmsDialog(String billRef, String phoneNo);

        /**
         * 支付成功支付对应接口
         **/
        void sendPacketToChat(String redPacketId);

        /**
         * 显示请求红包错误
         **/
        void sendPacketError(int status, String msg);

        /**
         * 转账成功支付对应接口
         **/
        void sendTransferToChat(String time);

        /**
         * 显示转账信息错误
         **/
        void sendTransferError(int status, String msg);

        /**
         * 支付引导提示
         **/
        void showPayTipDialog(int status, PayInfo payGuide);


        /**
         * 支付密码错误提示
         * @param type   提示类型, 5 或 6
         * @param msg   错误提示语
         **/
        void showPayPwdErrorDialog(int type, String msg);

        /**
         * 绑定新卡后展示后续的支付过程密码
         **/
        void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int type);
    }

    /**
     * The billRef given to showDeviceSmsDialog ties the SMS check to the pending send.
     * checkRedPacketStatus takes the same rid, offset and length as openRedPacket.
     */
    interface Presenter<V> extends IBasePresenter<V>{

        /**
         * 支付信息
         **/
        void getPayInfo(RedPacketInfo redPacketInfo);

        /**
         * 转账时候获取数据
         **/
        void getTransferInfo(RedPacketInfo transferInfo);

        /**
         * 发送红包
         **/
        void sendRedPacket(RedPacketInfo redPacketInfo);

        /**
         * 转账发送
         **/
        void sendTransferPacket(RedPacketInfo transferInfo);

        /**
         * 发送安全短信
         **/
        void sendSms();

        /**
         * 查询红包状态
         *  @param rid 红包Id
         *  @param offset  详情列表起点
         * @param length  详情列表长度
         **/
        void checkRedPacketStatus(String rid, int offset, int length);

        /**
         * 发送第三方统计
         **/
        void sendStatistics();
    }
}
