package com.ralnebex.redpacketsdk.presenter;

public class BasePresenter<V> {

    public V mView;

    public void attach(V view){
        mView = view;
    }

    public void onResume(){

    }

    /**
     * Clears the view only when isDestroy is true; with false the reference is kept.
     */
    public void detach(boolean isDestroy) {
        if (isDestroy) {
            mView = null;
        }
    }
}
