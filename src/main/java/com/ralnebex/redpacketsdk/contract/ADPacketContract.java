package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Each ad packet request on the presenter has a matching success callback and a string
 * code-and-message error callback on the view.
 */
public interface ADPacketContract {

    interface View {

        /**
         * 显示红包详情
         **/
        void showADPacketDetail(RedPacketInfo info);

        /**
         * 加载红包详情错误
         **/
        void onDetailError(String code, String msg);

        /**
         * 广告红包领取成功
         * @param redPacketId  红包id
         * @param myAmount     领取金额
         * @param landingPage  跳转领取详情url
         **/
        void onReceivePacketSuccess(String redPacketId, String myAmount, String landingPage);

        /**
         * 领取失败
         **/
        void onReceiveError(String code, String msg);
    }

    /**
     * eventName goes in as the name of the logged event, such as "rp.hb.ad.open_hb", together with
     * the packet id.
     */
    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 获取广告红包详情
         **/
        void getADPacketDetail(String redPacketId);

        /**
         *
         * 领取广告红包
         *  @param info 广告红包信息
         **/
        void receiveADPacket(RedPacketInfo info);

        /**
         * 广告红包领取成功 发送CTR
         * @param eventName   统计事件名
         * @param redPacketId 红包id
         **/
        void sendADStatistics(String eventName, String redPacketId);
    }
}
