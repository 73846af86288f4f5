/*
 * One call hands over both the packet being paid for and the updated pay info.
 */
package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Told once the pay info changed (for example after a card was added), so the host can show the
 * password or SMS code dialog for it.
 */
public interface RechargeView {

    void refreshPayInfo(RedPacketInfo redPacketInfo, PayInfo payInfo);
}
