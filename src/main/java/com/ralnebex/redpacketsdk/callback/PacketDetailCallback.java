/*
 * Delivers detail for a single packet as a RedPacketInfo, or for a group packet as a map plus
 * wish, count and state strings, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.util.HashMap;

public interface PacketDetailCallback {
    void showSinglePacketDetail(RedPacketInfo redPacketInfo);

    void showGroupPacketDetail(HashMap<String, Object> detailList, String redPacketWish, String redPacketNum, String redPacketState);

    void showDetailError(String code, String message);
}
