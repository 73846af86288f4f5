/*
 * pay ignores its order map and posts one task to the main looper. That task reports WxPayError to
 * whatever RPWxPayCallback RedPacket holds at that moment, and nothing else is called.
 */
package com.ralnebex.redpacketui.wxpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralnebex.redpacketsdk.RPWxPayCallback;
import com.ralnebex.redpacketsdk.RedPacket;

import java.util.Map;

/**
 * Stand-in for the WeChat Pay payment: the WeChat SDK and app cannot be had here, so no order is
 * ever paid. pay answers at once as a payment the user cancelled (error -2), through the WeChat
 * Pay callback registered on RedPacket, as the WeChat result screen of a host app would.
 */
public class WxPayHelper {
    /**
     * The context is not needed by this stand-in.
     */
    public WxPayHelper(Context context) {
    }

    /**
     * params holds the WeChat order (appId, partnerId, prepayId, nonceStr, timeStamp,
     * packageValue, sign, billRef); it is not used here.
     */
    public void pay(Map<String, String> params) {
        // Posted, so the answer arrives on the main thread after the caller has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Looked up when the task runs, not when pay is called, so a callback registered
                // just after pay still gets the answer; with none registered the result is
                // dropped.
                RPWxPayCallback callback = RedPacket.getInstance().getWxPayCallback();
                if (callback != null) {
                    callback.WxPayError(-2);
                }
            }
        });
    }
}
