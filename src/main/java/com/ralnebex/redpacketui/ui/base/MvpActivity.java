/*
 * Base for the screen fragments. onCreateView inflates getLayoutId, and onViewCreated builds the
 * state helper from getTargetLayout before it calls initViews. Subclasses cast the shared
 * presenter field to their own contract presenter. Loading and error calls go to one
 * StateViewHelper, while the toast, keyboard and money calls use its static methods. onDestroyView
 * releases the helper, so view-state calls made after that do nothing until the view is created
 * again.
 */
package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Base of the screen fragments (a Fragment despite its name). In order: the context and display
 * metrics are taken on attach, the presenter is created and attached in onCreate, the layout is
 * inflated, then the target view is found and initViews runs. Loading and error views go over
 * the target view. The presenter is detached on destroy.
 */
public abstract class MvpActivity extends Fragment {

    protected Context context;
    protected IBasePresenter presenter;
    protected float density;
    /**
     * DisplayMetrics.heightPixels, the height without the system bars.
     */
    protected int screenHeight;
    /**
     * Has no target until onViewCreated, so calls made earlier do nothing.
     */
    private StateViewHelper stateHelper = new StateViewHelper(null);

    protected abstract int getLayoutId();

    /**
     * The view the loading and error views apply to, or null for none. Called once, after the
     * view exists and before initViews.
     */
    protected abstract View getTargetLayout();

    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    public abstract IBasePresenter createPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // Read once on attach, so it reflects the orientation at that time.
        screenHeight = metrics.heightPixels;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view a parent twice.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before initViews so that showLoading called from initViews has a target;
        // getTargetLayout can use getView() because the view is already set.
        stateHelper = new StateViewHelper(getTargetLayout());
        initViews(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After release the helper has no target, so presenter callbacks arriving after the view
        // is destroyed show no state view.
        stateHelper.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs in onDestroy rather than onDestroyView, so the presenter survives view recreation
        // while the fragment itself stays, for example on the back stack.
        detachPresenter();
    }

    /**
     * Safe to call more than once.
     */
    protected void detachPresenter() {
        if (presenter != null) {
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

    public FragmentManager obtainFragmentManager(FragmentActivity activity) {
        return activity.getSupportFragmentManager();
    }

    public void hideKeyboard() {
        // Uses the activity's focused view, whose window token is the keyboard's window. Falls
        // back to this fragment's root view when nothing has focus or the fragment is detached.
        View focus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        StateViewHelper.hideKeyboard(context, focus != null ? focus : getView());
    }

    /**
     * Two decimals, for example 8 gives "8.00".
     */
    public String formatMoney(double money) {
        return StateViewHelper.formatMoney(money);
    }

    public String formatAmount(double amount) {
        String text = String.valueOf(amount);
        // Amounts of 1 or more lose their fraction by truncation, for example 12.5 → "12" and
        // 100.0 → "100". Amounts below 1 keep it, for example 0.5 → "0.5".
        if(amount >= 1 && text.indexOf(".") > 0) {
            // The indexOf check returns a text without a dot unchanged, and the dot must come
            // after at least one digit.
            text = text.split("\\.")[0];
        }
        return text;
    }
}
