package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface OpenPacketContract {

    /**
     * An open result lands on one of three displays: the open dialog, the packet detail or the
     * random-packet detail.
     */
    interface View{

        /**
         * Gets the packet's toUserId along with the packet for the dialog.
         */
        void openPacketDialog(RedPacketInfo disposeRedPacketDetail, String toUserId);

        void showPacketDetail(RedPacketInfo detail);

        /**
         * 红包关闭，或者过期，打开红包
         * **/
        void onOpenPacketError(String code, String msg);

        /**
         * Detail for random packets, kept separate from showPacketDetail.
         */
        void showRandomDetail(RedPacketInfo disposeRedPacketDetail);
    }

    interface Presenter<V> extends IBasePresenter<V>{

        /**
         * 打开红包，红包状态为领取的情况下直接去领取详情
         * @param rpid  红包id
         * @param offset  详情列表起点
         * @param length  详情列表长度
         * **/
        void openRedPacket(String rpid, int offset, int length);
    }
}
