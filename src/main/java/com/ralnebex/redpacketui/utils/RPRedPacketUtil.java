package com.ralnebex.redpacketui.utils;

public class RPRedPacketUtil {

    /**
     * Lets the host leave the random packet dialog for the normal send screen.
     */
    public interface RPRandomCallback {
        void switchToNormalPacket();
    }
}
