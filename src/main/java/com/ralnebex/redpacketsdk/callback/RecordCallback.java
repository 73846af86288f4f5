/*
 * Replaces list data on refresh together with a RedPacketInfo and page info, appends a further
 * page, or reports a load failure.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.ArrayList;

public interface RecordCallback {
    void refreshListData(ArrayList<RedPacketInfo> mList, RedPacketInfo mRedPacketInfo, PageInfo pageInfo);

    void addMoreListData(ArrayList<RedPacketInfo> mList, PageInfo pageInfo);

    void onLoadError(String code, String message);
}
