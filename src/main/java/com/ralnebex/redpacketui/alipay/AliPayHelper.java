/*
 * Holds a Context only so that pay can show the alipay_unavailable toast. Nothing is sent, stored
 * or returned, so a caller sees the payment as still pending.
 */
package com.ralnebex.redpacketui.alipay;

import android.content.Context;
import android.widget.Toast;

import com.ralnebex.redpacketui.R;

/**
 * Stand-in for the Alipay payment: the Alipay SDK and app cannot be had here, so no order is ever
 * paid. pay only says so in a toast and never calls onAliPaySuccess, so the order stays unpaid and
 * the pay dialog stays open for another pay type.
 */
public class AliPayHelper {
    private Context context;

    public interface AliPayCallback {
        void onAliPaySuccess();
    }

    /**
     * The callback is never called by this stand-in.
     */
    public AliPayHelper(Context context, AliPayCallback callback) {
        // The callback argument is not stored; only the context is kept.
        this.context = context;
    }

    /**
     * orderStr is the signed order from the Alipay order request; it is not used here.
     */
    public void pay(String orderStr) {
        // Shows a LENGTH_SHORT toast, and the method returns right after showing it.
        Toast.makeText(context, R.string.alipay_unavailable, Toast.LENGTH_SHORT).show();
    }
}
