/*
 * Connects the SDK's ADPacketPresenter to the host's RPADPacketCallback. getADPacketDetail builds
 * a one-off presenter, attaches an anonymous view that passes the detail result to the callback,
 * and only then starts the request. The contract's receive methods are left empty because this
 * path only fetches details.
 */
package com.ralnebex.redpacketui.utils;

import com.ralnebex.redpacketsdk.RPADPacketCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.ADPacketContract;
import com.ralnebex.redpacketsdk.presenter.impl.ADPacketPresenter;

public class RPRedPacketUtil {

    /**
     * Lets the host leave the random packet dialog for the normal send screen.
     */
    public interface RPRandomCallback {
        /**
         * Implemented by the host.
         */
        void switchToNormalPacket();
    }

    /**
     * Fetches an advertisement packet's detail for the host's RPADPacketCallback (set on
     * RedPacket): showLoading, hideLoading, then onDetailSuccess or onError. The host opens
     * RPDetailActivity with red_packet_type "advertisement" and the info it receives.
     */
    public static void getADPacketDetail(String redPacketId) {
        // Read once when the method is called, so the host must register its callback on RedPacket
        // beforehand.
        final RPADPacketCallback callback = RedPacket.getInstance().getRPADPacketCallback();
        ADPacketPresenter presenter = new ADPacketPresenter();
        // The view is attached before the request so that the presenter has a view to answer.
        presenter.attach(new ADPacketContract.View() {
            @Override
            public void showADPacketDetail(RedPacketInfo info) {
                callback.hideLoading();
                callback.onDetailSuccess(info);
            }

            @Override
            public void onDetailError(String code, String msg) {
                callback.hideLoading();
                callback.onError(code, msg);
            }

            @Override
            public void onReceivePacketSuccess(String redPacketId, String myAmount, String landingPage) {
            }

            @Override
            public void onReceiveError(String code, String msg) {
            }
        });
        // showLoading comes before the request, so even a quick answer's hideLoading follows it.
        callback.showLoading();
        presenter.getADPacketDetail(redPacketId);
    }
}
