/*
 * Either opens a packet dialog with its info and wish text, shows the packet's detail, or reports
 * an error code and message.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

public interface OpenPacketCallback {
    void openPacketDialog(RedPacketInfo redPacketInfo, String redPacketWish);

    void showPacketDetail(RedPacketInfo redPacketInfo);

    void onError(String code, String message);
}
