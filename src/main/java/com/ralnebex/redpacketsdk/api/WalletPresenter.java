/*
 * Fetches wallet info as a PayInfo and delivers it to WalletView. fetchWallet sends a
 * WalletRequest to the same wallet URL used by RedPacketPresenter3.fetchPayInfo. WalletCallback
 * reports through the recharge success and error methods and drops the reply once isDetached() is
 * true.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.WalletRequest;

public class WalletPresenter extends BasePresenter2<WalletPresenter.WalletView> {

    public interface WalletView {
        void onRechargeSuccess(PayInfo result);

        void onRechargeError(String code, String message);
    }

    public class WalletCallback implements RPValueCallback{
        @Override
        public void onSuccess(Object data) {
            // The payload must be a PayInfo, and the cast runs before the detach check.
            deliverWallet((PayInfo) data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onRechargeError(code, msg);
        }

        public void deliverWallet(PayInfo result) {
            if (isDetached()) {
                return;
            }
            view.onRechargeSuccess(result);
        }
    }

    public void fetchWallet() {
        WalletRequest r = new WalletRequest();
        r.setCallback(new WalletCallback());
        r.execute("https://rpv2.redpacket.example/api/hongbao/wallet");
    }

}
