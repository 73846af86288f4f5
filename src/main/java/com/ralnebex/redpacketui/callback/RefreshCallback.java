/*
 * Both calls take no arguments and return nothing, so the implementer holds whatever state they
 * act on.
 */
package com.ralnebex.redpacketui.callback;

/**
 * Lets a child screen of the change page ask it to reload the balance.
 */
public interface RefreshCallback {

    void refreshBalance();

    void onRefreshDone();
}
