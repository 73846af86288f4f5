/*
 * Loads pages of red packet records and sends them to the view either as a refresh or as more rows
 * to append. loadListData records the event tag and asks the model for one page. The tag then
 * decides how onSuccess unpacks the result map, using keys "list", "head" and "page", and which
 * fixed code onError reports. Tag 20 means refresh; any other value means load more.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.a.RecordModel;
import com.ralnebex.redpacketsdk.a.a.RecordModelImpl;
import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.RecordCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * RecordListPresenter
 */

public class RecordListPresenter implements RPValueCallback<Map<String, Object>> {

    private RecordCallback mCallback;
    private RecordModel mRecordModel;
    /**
     * Stays 0 until loadListData sets it. The constructor's tag goes only to the model.
     */
    private int mEventTag;

    public RecordListPresenter(Context context, RecordCallback callback, int eventTag) {
        mCallback = callback;
        mRecordModel = new RecordModelImpl(context, this, eventTag);
    }

    /**
     * The tag given here controls only how the reply is handled. The model keeps the tag it was
     * built with.
     */
    public void loadListData(int eventTag, int pageNumber, int pageSize ) {
        mEventTag = eventTag;
        mRecordModel.loadRecordList(pageNumber, pageSize);
    }

    @Override
    public void onSuccess(Map<String, Object> data) {
        // 20: 刷新，其他: 加载更多
        if (mEventTag == 20) {
            // These casts are unchecked. If the model stores other types under these keys, a
            // ClassCastException is raised at the first use of the wrong value.
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) data.get("list");
            RedPacketInfo head = (RedPacketInfo) data.get("head");
            PageInfo pageInfo = (PageInfo) data.get("page");

            mCallback.refreshListData(list, head, pageInfo);
        } else {
            // A load-more reply has no head entry, so only the list and the page info are read.
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) data.get("list");
            PageInfo pageInfo = (PageInfo) data.get("page");
            mCallback.addMoreListData(list, pageInfo);
        }
    }

    @Override
    public void onError(String code, String error) {
        // The server's code is dropped. The view gets "20" for a failed refresh and "30" for a
        // failed load-more, so it can tell which action failed.
        if (mEventTag == 20) {
            mCallback.onLoadError(String.valueOf(20), error);
        } else {
            mCallback.onLoadError(String.valueOf(30), error);
        }

    }
}
