package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Opening ends in a sold-out view for the packet kind (average or random), the detail with token
 * and URL, or an error.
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
         * @param token 领取红包token
         * @param url   红包领取的URL
         *
         * **/
        void showRedPacketDetail(String token, String url);

        /**
         * 拆红包的错误处理
         * *
         * @param code  错误编码
         **/
        void onUnfoldPacketError(String code, String msg);
    }
}
