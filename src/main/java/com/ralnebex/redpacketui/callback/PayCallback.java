package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Implemented by the fragment that hosts the pay dialogs (set as their target fragment).
 */
public interface PayCallback {

    /**
     * The payment is confirmed, so the packet can be sent.
     */
    void onPayConfirmed(RedPacketInfo redPacketInfo);

    /**
     * The user wants another pay type; the host opens the pay type chooser.
     */
    void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo);

    /**
     * The host shows the pay tips dialog of the given type.
     */
    void showPayTips(int tipsType, PayInfo payInfo);

    /**
     * A change recharge has been paid.
     */
    void onRechargeSuccess();
}
