/*
 * Checks RedPacket.initRPToken against StandIn for each auth method. The sign method stores a
 * token and then settings, and a repeat call for the same user answers from the stored token. The
 * easemob method without a token fails at once, and the ytx method reads its sign-in from
 * ECDevice. Calls records callback names so each test checks both which callbacks came and their
 * order.
 */
package com.ralnebex.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app initialises the library and gets a token from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTokenTest {

    /** Records the callbacks in the order they arrive. */
    static class Calls implements RPTokenCallback {
        /**
         * Names in arrival order ("token", "setting", or "error " plus the code), so one toString
         * comparison checks both content and order.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void onTokenSuccess() {
            seen.add("token");
        }

        @Override
        public void onSettingSuccess() {
            seen.add("setting");
        }

        @Override
        public void onError(String errorCode, String error) {
            seen.add("error " + errorCode);
        }
    }

    @Test
    public void signStoresTokenThenSettings() {
        String user = Host.newUser();
        Host.signIn(user);
        Calls calls = new Calls();
        RedPacket.getInstance().initRPToken(Host.signData(user), calls);
        // Two entries means both the token and the settings answers have arrived.
        Host.waitFor(() -> calls.seen.size() == 2);

        assertEquals("[token, setting]", calls.seen.toString());
        RPPreferenceManager prefs = RPPreferenceManager.getInstance();
        assertEquals(user, prefs.getAppUserId());
        // the stored token is the stand-in's token for this user
        assertEquals("0000", StandIn.get(prefs.getRPToken(), "/api/hongbao/payment/money").optString("code"));
        assertTrue(prefs.getTokenExpiresTime() > System.currentTimeMillis());
        // Owner name, packet limit and the SHA256 flag come from the settings answer, the second
        // callback.
        assertEquals("示例支付", prefs.getOwnerName());
        assertEquals(100, prefs.getMaxPacketCount());
        assertTrue(prefs.getSHA256());
    }

    @Test
    public void secondCallKeepsTokenUntilUserChanges() {
        String user = Host.newUser();
        Host.signIn(user);
        Calls first = new Calls();
        RedPacket.getInstance().initRPToken(Host.signData(user), first);
        Host.waitFor(() -> first.seen.size() == 2);
        String token = RPPreferenceManager.getInstance().getRPToken();

        // the same user: the stored token is used at once, with no request
        Calls again = new Calls();
        RedPacket.getInstance().initRPToken(Host.signData(user), again);
        // Asserted right after the call with no wait: the stored token is reported synchronously
        // and no settings are fetched.
        assertEquals("[token]", again.seen.toString());
        assertEquals(token, RPPreferenceManager.getInstance().getRPToken());

        // another user: a new token from the stand-in
        String other = Host.newUser();
        Host.signIn(other);
        Calls changed = new Calls();
        RedPacket.getInstance().initRPToken(Host.signData(other), changed);
        // Empty straight after the call, so for a new user the answer comes asynchronously from a
        // request.
        assertTrue(changed.seen.isEmpty());
        Host.waitFor(() -> changed.seen.size() == 2);
        assertNotEquals(token, RPPreferenceManager.getInstance().getRPToken());
        assertEquals(other, RPPreferenceManager.getInstance().getAppUserId());
    }

    @Test
    public void easemobWithoutImTokenFailsAndSendsNothing() {
        Host.freshStart();
        RedPacket.getInstance().initContext(RuntimeEnvironment.getApplication(), "AUTH_METHOD_EASEMOB");
        // An empty stored token ensures no earlier token can satisfy the call.
        RPPreferenceManager.getInstance().setRPToken("");
        TokenData data = new TokenData();
        data.orgName = "org";
        data.appName = "app";
        data.appUserId = Host.newUser();
        Calls calls = new Calls();
        RedPacket.getInstance().initRPToken(data, calls);
        // The error arrives synchronously, before any request could have answered.
        assertEquals("[error -999]", calls.seen.toString());
        // After Host.settle(500) there is still one callback and an empty token, so nothing was
        // sent in the background.
        Host.settle(500);
        assertEquals("[error -999]", calls.seen.toString());
        assertEquals("", RPPreferenceManager.getInstance().getRPToken());
    }

    @Test
    public void ytxTakesItsSignInFromTheChatSdk() {
        Host.freshStart();
        String user = Host.newUser();
        // The sign-in data is set on ECDevice before initContext, and initRPToken gets null
        // instead of TokenData, so the user id stored afterwards can only have come from ECDevice.
        ECDevice.setLoginData("ytx-app", user, "im-token", String.valueOf(System.currentTimeMillis()));
        RedPacket.getInstance().initContext(RuntimeEnvironment.getApplication(), "AUTH_METHOD_YTX");
        Calls calls = new Calls();
        RedPacket.getInstance().initRPToken(null, calls);
        Host.waitFor(() -> calls.seen.size() == 2);
        assertEquals("[token, setting]", calls.seen.toString());
        assertEquals(user, RPPreferenceManager.getInstance().getAppUserId());
        assertFalse(RPPreferenceManager.getInstance().getRPToken().isEmpty());
    }
}
