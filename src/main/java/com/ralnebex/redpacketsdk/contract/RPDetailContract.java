package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.HashMap;

/**
 * Single-chat detail comes as one RedPacketInfo. Group detail comes as a map plus the packet's
 * direction and the stored nick name and avatar.
 */
public interface RPDetailContract {

    interface View {
        /**
         * 显示单聊红包详情
         * @param info 详情信息
         **/
        void showSinglePacketDetail(RedPacketInfo info);

        /**
         * 显示群聊红包详情
         * @param detail 群聊红包列表
         * @param direction 红包方向 SEND 或 RECEIVE
         * @param toNickName 个人姓名
         * @param toAvatarUrl 个人头像
         **/
        void showGroupPacketDetail(HashMap<String, Object> detail, String direction, String toNickName, String toAvatarUrl);

        /**
         * 获取详情失败
         **/
        void showDetailError(String code, String msg);

    }

    /**
     * offset and length select the part of the detail list that every detail request asks for.
     */
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 获取详情信息
         * @param packet 红包详情
         * @param offset 详情列表起点
         * @param length 详情列表长度
         **/
        void getPacketDetail(RedPacketInfo packet, int offset, int length);
    }

}
