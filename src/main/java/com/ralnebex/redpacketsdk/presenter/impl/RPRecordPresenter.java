/*
 * Loads pages of red-packet records through a RecordListPresenter whose record type is fixed at
 * construction. getRecordList stores the caller's event tag before loading. Both callbacks read
 * that tag: tag 20 refreshes the list with head data, and any other tag appends a page.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPRecordContract;
import com.ralnebex.redpacketsdk.api.RecordListPresenter;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Map;

public class RPRecordPresenter extends BasePresenter<RPRecordContract.View> implements
        RecordListPresenter.RecordListView, RPRecordContract.Presenter<RPRecordContract.View> {
    private RecordListPresenter mRecordModel;
    /**
     * Tag of the most recent request; it is read when the result or the error arrives.
     */
    private int mEventTag;

    public RPRecordPresenter(int recordType) {
        mRecordModel = new RecordListPresenter(recordType);
        mRecordModel.attach(this);
    }

    @Override
    public void getRecordList(int eventTag, int offset, int length) {
        mEventTag = eventTag;
        mRecordModel.loadRecords(offset, length);
    }

    @Override
    public void onRecordListSuccess(Map<String, Object> map) {
        // Tag 20 is a refresh with header data, anything else loads more
        if (mEventTag == 20) {
            // Casts assume the map holds "list", "head" and "page" with these types; a missing key
            // yields null for the view.
            ArrayList<RedPacketInfo> dataList = (ArrayList<RedPacketInfo>) map.get("list");
            RedPacketInfo headData = (RedPacketInfo) map.get("head");
            PageInfo pageInfo = (PageInfo) map.get("page");
            mView.refreshListData(dataList, headData, pageInfo);
        } else {
            ArrayList<RedPacketInfo> dataList = (ArrayList<RedPacketInfo>) map.get("list");
            PageInfo pageInfo = (PageInfo) map.get("page");
            mView.addMoreListData(dataList, pageInfo);
        }
    }

    @Override
    public void onRecordListError(String code, String errorMsg) {
        if (mEventTag == 20) {
            // The error tag is always sent as "20" for a refresh and "30" for any other tag,
            // whatever value the caller passed.
            mView.onLoadError(String.valueOf(20), errorMsg);
        } else {
            mView.onLoadError(String.valueOf(30), errorMsg);
        }
    }

    @Override
    public void detach(boolean isDestroy) {
        super.detach(isDestroy);
        mRecordModel.detach();
    }

}
