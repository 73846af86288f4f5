package com.ralnebex.redpacketsdk.presenter;

/**
 * Presenter lifecycle: attach a view, onResume, then detach with isDestroy.
 */
public interface IBasePresenter<V> {

    void attach(V view);
    void onResume();
    void detach(boolean isDestroy);
}
