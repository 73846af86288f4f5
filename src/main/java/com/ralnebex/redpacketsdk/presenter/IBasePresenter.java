package com.ralnebex.redpacketsdk.presenter;

/**
 * Presenter lifecycle: attach a view, onResume, then detach with holdView.
 */
public interface IBasePresenter<V> {

    void attach(V view);
    void onResume();
    void detach(boolean holdView);
}
