/*
 * Plays the host app around the library in the tests. Every test begins with signIn, which first
 * clears the state that static fields keep from earlier tests and then initialises RedPacket with
 * a sign listener for one user. login goes on to fetch the user's token and settings. Tests then
 * poll with waitFor or settle, which idle the main looper between short sleeps, and tap views
 * through tap.
 */
package com.ralnebex.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.volley.RequestQueue;
import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.utils.FastClickUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Plays the host app's part: initialises the library for a user with the sign auth method, and
 * waits for the stand-in's answers, which Volley delivers on the main looper.
 */
public final class Host {

    private Host() {
    }

    /**
     * initContext with AUTH_METHOD_SIGN and a refresh-sign listener that signs in this user.
     */
    public static void signIn(final String userId) {
        freshStart();
        RedPacket.getInstance().initContext(RuntimeEnvironment.getApplication(), "AUTH_METHOD_SIGN");
        // Each call builds the sign data anew, so every refresh carries the current timestamp.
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
        // Only onSettingSuccess ends the wait. If settings never arrive, the wait fails after
        // waitFor's 20 s.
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
        // nanoTime changes between calls, and the server lives as long as the JVM, so a new id
        // finds no balance or cards left by earlier tests.
        return "user" + System.nanoTime();
    }

    /**
     * Idles the main looper until the condition holds, failing after 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // The timeout's AssertionError is an Error, not an Exception, so the catch below
                // leaves it unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives the threads that fetch answers time to post them; idle runs only
                // what has already been posted.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A last idle runs whatever the answer that met the condition posted after it.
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
     * Taps a view past FastClickUtil's 500 ms guard: the main looper's clock moves on 600 ms.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
    }

    /**
     * Each test is a new start of the app, but static fields live on from earlier tests. Two of
     * them must not: FastClickUtil's last tap, while Robolectric's clock starts again (it would
     * drop this test's first taps), and the library's Volley queue, whose answers to an earlier
     * test Robolectric dropped from the main looper (its requests never finish, and Volley holds
     * back every later GET of the same URL behind them).
     */
    public static void freshStart() {
        StandIn.start();
        try {
            // The fields are found by name through reflection, so renaming lastClickTime or
            // requestQueue makes every test fail here with the wrapped error.
            Field lastClick = FastClickUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, -1);
            Field queue = RedPacket.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            RequestQueue old = (RequestQueue) queue.get(RedPacket.getInstance());
            // There is no queue before the library's first request. An old queue is stopped and
            // its field cleared.
            if (old != null) {
                old.stop();
                queue.set(RedPacket.getInstance(), null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
