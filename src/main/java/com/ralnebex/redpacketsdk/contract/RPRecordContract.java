package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

/**
 * refreshListData replaces the list and also carries a best packet, while addMoreListData only
 * appends, so a reload and a next page go to different callbacks.
 */
public interface RPRecordContract {
    interface View {
        /**
         * 刷新列表数据
         **/
        void refreshListData(ArrayList<RedPacketInfo> mList, RedPacketInfo bestPacket, PageInfo pageInfo);

        /**
         * 加载更多数据
         * @param mList  数据列表
         * @param pageInfo 分页
         **/
        void addMoreListData(ArrayList<RedPacketInfo> mList, PageInfo pageInfo);

        /**
         * 加载错误
         * @param code  错误码
         * **/
        void onLoadError(String code, String msg);

    }

    /**
     * page and size select the slice, and flag picks which record list.
     */
    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 刷新列表数据
         * @param flag   列表数据类型
         **/
        void getRecordList(int flag,int page, int size);
    }
}
