/*
 * Lifecycle base for dialogs: onAttach keeps the context and the screen's density and width, and
 * onCreate builds the presenter through createPresenter and attaches it. onViewCreated wraps
 * getTargetLayout in a StateViewHelper, and the loading calls go to that helper. The toast,
 * keyboard and money helpers use the helper's static methods. Because the helper is replaced in
 * onViewCreated and released in onDestroyView, loading calls made before the view exists or after
 * it is gone do nothing.
 */
package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Base of the dialogs. Each subclass inflates its own view in onCreateView and binds it after
 * super.onViewCreated. The presenter is created and attached in onCreate, the target view is
 * found in onViewCreated, and the presenter is detached on destroy.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Context context;
    protected IBasePresenter presenter;
    protected float density;
    protected int screenWidth;
    /**
     * Starts with no target, so showLoading and hideLoading do nothing before onViewCreated
     * instead of failing on a null helper.
     */
    private StateViewHelper stateHelper = new StateViewHelper(null);

    /**
     * May return null for a dialog without a presenter; every use of presenter in this class
     * checks for that.
     */
    public abstract IBasePresenter createPresenter();

    /**
     * The view the loading view applies to. None by default.
     */
    protected View getTargetLayout() {
        return null;
    }

    /**
     * Called by subclasses first in onCreateView, before the content is set. Drops the title.
     */
    protected void initDialogWindow() {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // Read once on attach, so it holds the width of the display at that moment and is not
        // refreshed on rotation.
        screenWidth = metrics.widthPixels;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now getView() is already set, so getTargetLayout can search the dialog's view;
        // subclasses must call super before their own binding so this helper exists.
        stateHelper = new StateViewHelper(getTargetLayout());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing here drops the target, so a presenter callback that arrives after the view is
        // gone adds no view to the old layout.
        stateHelper.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Nulling the field after detach makes every later presenter check skip it.
            presenter.detach(true);
            presenter = null;
        }
    }

    public void showLoading() {
        stateHelper.showLoading();
    }

    public void hideLoading() {
        stateHelper.hideLoading();
    }

    public void showToast(String msg) {
        StateViewHelper.showToast(context, msg);
    }

    public FragmentManager obtainFragmentManager(FragmentActivity activity) {
        return activity.getSupportFragmentManager();
    }

    /**
     * Takes the view holding the focus, since that is in the dialog's window, not the activity's.
     */
    public void hideKeyboard(View view) {
        StateViewHelper.hideKeyboard(context, view);
    }

    /**
     * Two decimals, for example 8 gives "8.00".
     */
    public String formatMoney(double money) {
        return StateViewHelper.formatMoney(money);
    }
}
