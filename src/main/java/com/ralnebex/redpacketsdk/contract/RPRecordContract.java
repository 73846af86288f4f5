package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

/**
 * refreshListData replaces the list and also carries the header info, while addMoreListData only
 * appends, so a reload and a next page go to different callbacks.
 */
public interface RPRecordContract {
    interface View {
        /**
         * 刷新列表数据
         **/
        void refreshListData(ArrayList<RedPacketInfo> mList, RedPacketInfo headerInfo, PageInfo pageInfo);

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
     * offset and length select the slice, and eventTag tells a refresh (20) from loading more.
     */
    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 刷新列表数据
         * @param eventTag   20 刷新, 其他 加载更多
         **/
        void getRecordList(int eventTag,int offset, int length);
    }
}
