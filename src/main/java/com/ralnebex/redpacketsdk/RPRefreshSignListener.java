/*
 * Single hook the SDK calls to obtain new token data, which arrives later through the passed
 * callback.
 */
package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.TokenData;

/**
 * Set by the host app for the sign auth method: it fetches fresh sign data and hands it back.
 */
public interface RPRefreshSignListener {

    void onRefreshSign(RPValueCallback<TokenData> callback);
}
