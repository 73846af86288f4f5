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
         * @param token  查看领取详情token
         * @param url    跳转领取详情url
         * @param goal   红包领取结果统计目标
         **/
        void onReceivePacketSuccess(String token, String url, String goal);

        /**
         * 领取失败
         **/
        void onReceiveError(String code, String msg);
    }

    /**
     * type goes in as a string holding the click or order code, so callers pass "1" or "2" rather
     * than an int.
     */
    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 获取广告红包详情
         **/
        void getADPacketDetail(String spId);

        /**
         *
         * 领取广告红包
         *  @param info 广告红包信息
         **/
        void receiveADPacket(RedPacketInfo info);

        /**
         * 广告红包领取成功 发送CTR
         * @param token   指令集token
         * @param type    点击红包:1 查看订单:2
         **/
        void sendADStatistics(String token, String type);
    }
}
