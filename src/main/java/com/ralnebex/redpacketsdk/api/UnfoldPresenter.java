/*
 * Opens a received red packet and returns the server's reply to UnfoldView as a string map.
 * unfoldPacket sends the packet ID and the receiver's nickname and avatar through a new
 * ReceivePacketHelper. UnfoldCallback forwards the map or the error code only while isDetached()
 * is false.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter2.BasePresenter2;
import com.ralnebex.redpacketsdk.settings.ReceivePacketHelper;

import java.util.HashMap;
import java.util.Map;

public class UnfoldPresenter extends BasePresenter2<UnfoldPresenter.UnfoldView> {

    public interface UnfoldView {
        void onUnfoldSuccess(Map<String, String> result);

        void onUnfoldError(String code, String message);
    }

    public class UnfoldCallback implements RPValueCallback {
        @Override
        public void onSuccess(Object result) {
            // Erasure means only the Map part of this cast is checked at runtime. A non-String
            // entry fails later, where the view reads it.
            deliverUnfold((Map<String, String>)result);
        }

        public void deliverUnfold(Map<String, String> data) {
            if (isDetached()) {
                return;
            }
            view.onUnfoldSuccess(data);
        }

        @Override
        public void onError(String code, String msg) {
            if (isDetached()) {
                return;
            }
            view.onUnfoldError(code, msg);
        }
    }

    public void unfoldPacket(RedPacketInfo redPacketInfo) {
        ReceivePacketHelper r = new ReceivePacketHelper();
        r.setCallback(new UnfoldCallback());

        HashMap<String, String> params = new HashMap<>();
        params.put("ID", redPacketInfo.redPacketId);
        // Nickname is sent as it is, with no "[unknown]" fallback. Only Avatar is replaced, by
        // "none", when it is null or empty.
        params.put("Nickname", redPacketInfo.toNickName);  // to_user_name
        params.put("Avatar",
                TextUtils.isEmpty(redPacketInfo.toAvatarUrl) ? "none" : redPacketInfo.toAvatarUrl);
        r.executeWithParams("https://rpv2.redpacket.example/api/hongbao/receive", params);

    }
}
