package com.ralnebex.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.TokenData;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Plays the host app's part: initialises the library for a user with the sign auth method, and
 * waits for the stand-in's answers, which Volley delivers on the main looper.
 */
public final class Host {

    // the main looper's time of the last tap; the clock starts again with each test, FastClickUtil does not
    private static long lastTap;

    private Host() {
    }

    /**
     * initContext with AUTH_METHOD_SIGN and a refresh-sign listener that signs in this user.
     */
    public static void signIn(final String userId) {
        StandIn.start();
        RedPacket.getInstance().initContext(RuntimeEnvironment.getApplication(), "AUTH_METHOD_SIGN");
        RedPacket.getInstance().setRefreshSignListener(callback -> callback.onSuccess(signData(userId)));
    }

    /**
     * signIn, then the host's initRPToken for a user new to the library; waits until the token
     * and the settings are stored.
     */
    public static void login(String userId) {
        signIn(userId);
        final boolean[] settings = {false};
        RedPacket.getInstance().initRPToken(signData(userId), new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
            }

            @Override
            public void onSettingSuccess() {
                settings[0] = true;
            }

            @Override
            public void onError(String code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        waitFor(() -> settings[0]);
    }

    /**
     * The sign data a host's own server would hand out for this user.
     */
    public static TokenData signData(String userId) {
        TokenData data = new TokenData();
        data.authPartner = "host-app";
        data.appUserId = userId;
        data.timestamp = String.valueOf(System.currentTimeMillis());
        data.authSign = "signed-" + userId;
        return data;
    }

    /**
     * A user id no earlier test has used, so that the stand-in holds nothing for it.
     */
    public static String newUser() {
        return "user" + System.nanoTime();
    }

    /**
     * Idles the main looper until the condition holds, failing after 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper for a while, for checks that nothing more arrives.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps a view past FastClickUtil's 500 ms guard: the main looper's clock moves on to 600 ms
     * after the last tap of any earlier test.
     */
    public static void tap(View view) {
        long now = SystemClock.elapsedRealtime();
        long at = Math.max(now, lastTap) + 600;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at - now));
        lastTap = at;
        assertTrue(view.performClick());
    }
}
