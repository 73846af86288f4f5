/*
 * Base for the activities. onCreate runs the abstract steps in a fixed order: readIntent comes
 * before setContentView so that data from the intent is ready for initView, and getTargetView
 * comes after it so that the target can be found in the layout. Loading and error views go through
 * one StateViewHelper, which is released in onDestroy.
 */
package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnebex.redpacketui.netstatus.NetworkStatus;

/**
 * Base of the activities. onCreate reads the intent, sets the layout, finds the target view and
 * then calls initView. The loading and error views go over the target view.
 */
public abstract class RPBaseActivity extends FragmentActivity {

    protected Context context;
    /**
     * Has no target until onCreate, so state calls made earlier do nothing.
     */
    private StateViewHelper stateHelper = new StateViewHelper(null);

    protected abstract void readIntent(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    /**
     * The view the loading and error views apply to, or null for none.
     */
    protected abstract View getTargetView();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void onNetworkStatus(NetworkStatus.NetworkStatusListener state);

    protected abstract boolean shouldShowNetError();

    protected abstract void onRetry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that the shared static helpers receive this activity as their Context.
        context = this;
        readIntent(savedInstanceState);
        setContentView(getLayoutId());
        // Must follow setContentView, since getTargetView looks up a view in the inflated layout,
        // and must precede initView so that initView may already show loading.
        stateHelper = new StateViewHelper(getTargetView());
        initView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the target, so a late callback cannot add views to the layout of a destroyed
        // activity.
        stateHelper.release();
    }

    public void showLoadingStart() {
        stateHelper.showLoading();
    }

    public void showLoadingDone() {
        stateHelper.hideLoading();
    }

    /**
     * An empty message shows the no-network text. A retry click removes the error view, then
     * calls the listener.
     */
    public void showErrorView(boolean show, String msg, View.OnClickListener retry) {
        stateHelper.showErrorView(show, msg, retry);
    }

    public void showToast(String msg) {
        StateViewHelper.showToast(context, msg);
    }

    public void hideKeyboard() {
        // getCurrentFocus may return null, and the helper then does nothing.
        StateViewHelper.hideKeyboard(context, getCurrentFocus());
    }
}
