/*
 * The implementer answers through the given RPCallback; RPRedPacketActivity forwards the token
 * result to it as onSuccess or onError.
 */
package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.RPCallback;

/**
 * Implemented by the activity hosting the send screens; asked for a new token when none is cached.
 */
public interface RefreshTokenListener {

    void refreshToken(RPCallback callback);
}
