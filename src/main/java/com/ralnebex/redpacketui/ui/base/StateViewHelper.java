/*
 * Holds one target view and at most one state view at a time. show always clears the previous
 * state view first, so loading and error views replace each other instead of stacking. hideLoading
 * and showErrorView(false) both remove whichever state view is shown. The static methods carry the
 * toast, keyboard and money formatting that the base classes share, and they do not need a target.
 */
package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnebex.redpacketui.R;

import java.util.Locale;

/**
 * Shared by the three base classes. Shows the loading or the error view over a screen's target
 * view, which is a FrameLayout wrapping the content. The content stays in place, so views inside
 * the target can still be found. Without a target every call does nothing.
 */
class StateViewHelper {

    private View target;
    /**
     * The loading or error view now shown, or null.
     */
    private View stateView;

    StateViewHelper(View target) {
        this.target = target;
    }

    void showLoading() {
        if (target != null) {
            // Inflated with a null root, so the layout's own root parameters are dropped and show
            // supplies MATCH_PARENT instead.
            show(LayoutInflater.from(target.getContext()).inflate(R.layout.rp_base_loading, null));
        }
    }

    void hideLoading() {
        clear();
    }

    /**
     * An empty message shows the no-network text. The error view removes itself before the retry
     * listener runs.
     */
    void showErrorView(boolean show, String msg, final View.OnClickListener retry) {
        if (target == null) {
            return;
        }
        if (!show) {
            clear();
            return;
        }
        View errorView = LayoutInflater.from(target.getContext()).inflate(R.layout.rp_base_error, null);
        TextView msgView = errorView.findViewById(R.id.rp_base_error_msg);
        // TextUtils.isEmpty treats null and the empty string alike, so both show the no-network
        // text.
        msgView.setText(TextUtils.isEmpty(msg) ? target.getContext().getString(R.string.error_not_net_connect) : msg);
        // A new listener is made for each error view and captures that call's retry, so each show
        // replaces the earlier retry action.
        errorView.findViewById(R.id.rp_base_error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                if (retry != null) {
                    retry.onClick(v);
                }
            }
        });
        show(errorView);
    }

    /**
     * Removes any state view and forgets the target, so late calls do nothing.
     */
    void release() {
        clear();
        target = null;
    }

    private void show(View view) {
        clear();
        // A target that is not a ViewGroup cannot hold children, so nothing is shown and stateView
        // stays null.
        if (target instanceof ViewGroup) {
            // Added last at full size, so in a FrameLayout it is drawn over the target's content.
            ((ViewGroup) target).addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            stateView = view;
        }
    }

    private void clear() {
        // Removes the view from its own parent, and skips a view whose parent is already gone;
        // stateView is reset in both cases.
        if (stateView != null && stateView.getParent() instanceof ViewGroup) {
            ((ViewGroup) stateView.getParent()).removeView(stateView);
        }
        stateView = null;
    }

    static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard however it was opened; the token has to come from a view
            // in the keyboard's window, which is why callers pass a focused view.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Two decimals with a dot whatever the locale, since callers parse the text back and send it.
     * For example 8 gives "8.00" and 0.125 gives "0.13".
     */
    static String formatMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }
}
