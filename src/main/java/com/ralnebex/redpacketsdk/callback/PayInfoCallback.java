/*
 * Lets a view show a pay tip by pay type, a dialog with or without password entry, an add-card
 * dialog carrying an over-amount figure, or an error code and message.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

public interface PayInfoCallback {
    void showPayTipDialog(int payType, PayInfo payInfo);

    void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

    void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

    void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int overAmount);

    void showPayInfoError(String code, String message);
}
