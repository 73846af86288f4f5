/*
 * ChargeCardPresenter calls one of these per result: add-card when no cards come back, charge with
 * a chosen card, an error tip when no card's daily limit covers the amount, or an error.
 */
package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

public interface ChargeCardCallback {
    void showAddCardDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

    void showChargeDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

    void showErrorTipDialog(int payType, PayInfo payInfo);

    void onChargeCardError(String code, String message);
}
