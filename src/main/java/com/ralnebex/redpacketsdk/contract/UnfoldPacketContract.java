package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Opening ends in a sold-out view for the packet kind (average or random), the detail with packet
 * id and amount, or an error.
 */
public interface UnfoldPacketContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 拆红包
         * **/
        void unfoldRedPacket(RedPacketInfo packetInfo);

    }

    interface View{
        /**
         * 平均红包领完了
         * **/
        void showAveragePacketOut();

        /**
         * 拼手气红包领完了
         * **/
        void showRandomPacketOut();

        /**
         * 展示红包信息
         * *
         * @param redPacketId 红包id
         * @param myAmount    领取金额
         *
         * **/
        void showRedPacketDetail(String redPacketId, String myAmount);

        /**
         * 拆红包的错误处理
         * *
         * @param code  错误编码
         **/
        void onUnfoldPacketError(String code, String msg);
    }
}
