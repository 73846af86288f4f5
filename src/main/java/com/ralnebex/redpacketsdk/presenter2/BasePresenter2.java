/*
 * Holds the attached view; detach clears it, and isDetached reports when no view is attached.
 */
package com.ralnebex.redpacketsdk.presenter2;

public abstract class BasePresenter2<T> {

    public T view;

    public void attach(T view){
        this.view = view;
    }
    public void detach(){
        this.view = null;
    }

    public boolean isDetached(){
        return view == null;
    }
}
