/*
 * Robolectric tests that open the wallet screen, RPChangeActivity, the way a host app would, and
 * check what it shows and what it opens once the server StandIn starts has answered. Each test
 * makes a fresh user with Host.newUser and Host.signIn and puts money in that user's change
 * through StandIn's own HTTP calls. It then builds the activity with openWallet and polls its
 * views with Host.waitFor, because the answers reach the views only while the main looper is
 * idled. Two tests make the first attempt fail, once through the sign listener and once by cutting
 * every HTTPS connection, and check that the retry button brings the balance. The helpers move the
 * main looper's clock on before each tap, then check the intent started or the fragment shown in
 * the wallet's place.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.ralnebex.redpacketui.utils.FastClickUtil;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A host app opens the wallet (RPChangeActivity) for its user, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {


    @Test
    public void walletShowsTheBalance() {
        String user = Host.newUser();
        Host.signIn(user);
        // StandIn.token signs the same user id in over the test's own connection, so the recharge
        // reaches the user the wallet signs in as. The wallet learns of the money only from its
        // own balance request.
        StandIn.recharge(StandIn.token(user), "12.50");
        RPChangeActivity activity = openWallet(user);
        TextView balance = activity.findViewById(R.id.tv_change_balance);
        // The text is set only after the wallet's requests are answered, so it is polled rather
        // than read right after setup.
        Host.waitFor(() -> balance.getText().toString().equals("￥12.50"));
        // the recharge bound a card, so the verify-identity row shows
        assertTrue(activity.findViewById(R.id.layout_verify_identity).isShown());
        TextView subTitle = activity.findViewById(R.id.rp_title_subtitle_text);
        // The subtitle must be shown before its text is read. The expected text embeds 示例支付, the
        // OwnerName that StandInServer's settings answer.
        Host.waitFor(subTitle::isShown);
        assertEquals("由示例支付提供服务", subTitle.getText().toString());
    }

    @Test
    public void retryAfterFailedTokenShowsTheBalance() {
        String user = Host.newUser();
        Host.signIn(user);
        StandIn.recharge(StandIn.token(user), "3.00");
        // the host's sign server fails once
        boolean[] failed = {false};
        // Set after Host.signIn has set its own listener, so the test relies on this one taking
        // that one's place. A one-element array holds the flag because the lambda can capture only
        // an effectively final local, yet must remember across calls that it has already failed.
        // The first request for sign data gets an error, and every later one gets the user's sign
        // data.
        RedPacket.getInstance().setRefreshSignListener(callback -> {
            if (failed[0]) {
                callback.onSuccess(Host.signData(user));
            } else {
                failed[0] = true;
                callback.onError("500", "sign server down");
            }
        });
        RPChangeActivity activity = openWallet(user);
        // The wait is for the retry view to exist, not to be shown: after the failed sign-in the
        // wallet must have put it in its view tree.
        Host.waitFor(() -> activity.findViewById(R.id.rp_base_error_retry) != null);
        activity.findViewById(R.id.rp_base_error_retry).performClick();
        TextView balance = activity.findViewById(R.id.tv_change_balance);
        Host.waitFor(() -> balance.getText().toString().equals("￥3.00"));
        // After a good retry the error view must be gone from the view tree, not merely hidden,
        // since findViewById has to give null.
        assertNull(activity.findViewById(R.id.rp_base_error_retry));
    }

    @Test
    public void retryAfterUnreachableBalanceShowsTheBalance() {
        String user = Host.newUser();
        Host.signIn(user);
        StandIn.recharge(StandIn.token(user), "4.00");
        // the user already holds a token and settings, so the wallet only asks for the balance
        boolean[] ready = {false};
        RedPacket.getInstance().initRPToken(Host.signData(user), new RPTokenCallback() {
            public void onTokenSuccess() {
            }

            public void onSettingSuccess() {
                ready[0] = true;
            }

            public void onError(String code, String message) {
            }
        });
        // The token and settings requests must be answered before the socket factory is swapped
        // below. Otherwise they would fail too, and the failure would no longer fall on the
        // balance request alone.
        Host.waitFor(() -> ready[0]);
        RPChangeActivity activity;
        // The default factory of HttpsURLConnection is a static setting for the whole JVM, so the
        // old one is kept to be put back.
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here, every connection made through an HttpsURLConnection created after this call
        // fails at once with ConnectException (see Unreachable), before any request leaves the
        // JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(new Unreachable());
        try {
            activity = openWallet(user);
            Host.waitFor(() -> activity.findViewById(R.id.rp_base_error_retry) != null);
        } finally {
            // The restore is in finally so that a timeout here does not leave every later test in
            // the JVM unable to connect. It also runs before the retry below, which needs
            // connections to go through again.
            HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
        }
        // The message is read after the restore: the error view keeps showing it until the retry
        // is tapped.
        assertEquals("未连接到网络，请稍后重试",
                ((TextView) activity.findViewById(R.id.rp_base_error_msg)).getText().toString());
        activity.findViewById(R.id.rp_base_error_retry).performClick();
        TextView balance = activity.findViewById(R.id.tv_change_balance);
        Host.waitFor(() -> balance.getText().toString().equals("￥4.00"));
        assertNull(activity.findViewById(R.id.rp_base_error_retry));
    }

    @Test
    public void entriesOpenTheScreensTheyName() {
        // a card but no pay password yet: forgetting it means setting one (tag 3)
        String newcomer = Host.newUser();
        Host.signIn(newcomer);
        StandIn.recharge(StandIn.token(newcomer), "1.00");
        // Waiting for the balance makes sure the wallet's answers are in before the first entry is
        // tapped.
        RPChangeActivity first = openWalletAndWait(newcomer, "￥1.00");
        assertEquals(3, tap(first, R.id.tv_forget_pay_pwd, RPBankCardActivity.class).getIntExtra("bind_from_tag", 0));

        String user = Host.newUser();
        Host.signIn(user);
        String token = StandIn.token(user);
        StandIn.recharge(token, "20.00");
        // Sets a pay password directly on the server, with StandIn.SMS_CODE as the captcha, so
        // this wallet opens for a user who has one. Forget-password below then answers tag 4,
        // where the newcomer's answered 3.
        StandIn.post(token, "/api/hongbao/payment/reset-paypwd", "Captcha", StandIn.SMS_CODE, "PayPwd", "112233");
        RPChangeActivity activity = openWalletAndWait(user, "￥20.00");
        // tap moves the clock on before every click, so these taps in a row are not dropped by
        // FastClickUtil's guard. Each one pins the started class and an extra of its intent.
        assertEquals(1006, tap(activity, R.id.tv_change_details, RPWebViewActivity.class).getIntExtra("webview_from", 0));
        assertEquals(1003, tap(activity, R.id.tv_common_problem, RPWebViewActivity.class).getIntExtra("webview_from", 0));
        // the insurance entry reads the settings' description
        assertEquals("账户资金安全险", ((TextView) activity.findViewById(R.id.tv_powered_by)).getText().toString());
        assertEquals(1009, tap(activity, R.id.tv_powered_by, RPWebViewActivity.class).getIntExtra("webview_from", 0));
        // The records screen must get the nickname and avatar that openWallet put in the
        // red_packet_info extra, so the wallet passes them through.
        Intent records = tap(activity, R.id.tv_my_red_packet_records, RPRecordActivity.class);
        assertEquals("小明", records.getStringExtra("user_name"));
        assertEquals("none", records.getStringExtra("user_to_avatar"));
        assertEquals(4, tap(activity, R.id.tv_forget_pay_pwd, RPBankCardActivity.class).getIntExtra("bind_from_tag", 0));

        // the screens opened in place, each left again by back
        TextView title = activity.findViewById(R.id.rp_title_text);
        // tapInPlace waits until the card list fragment is visible and the wallet's fragment is
        // hidden. The title then changes from the wallet's to the card list's.
        tapInPlace(activity, R.id.tv_my_bankcard, "tag_card_list");
        assertEquals("我的银行卡", title.getText().toString());
        RecyclerView cards = activity.findViewById(R.id.bankcard_list);
        // Exactly one card: the recharge above bound the new card that StandIn.recharge made up
        // for a user without one.
        Host.waitFor(() -> cards.getAdapter().getItemCount() == 1);
        // back must bring the wallet fragment and its title back with an empty back stack, so each
        // in-place screen starts from the same state.
        back(activity);
        assertEquals("零钱", title.getText().toString());
        tapInPlace(activity, R.id.tv_change_recharge, "tag_change_recharge");
        back(activity);
        tapInPlace(activity, R.id.tv_change_withdraw, "tag_change_withdraw");
        back(activity);
    }

    /**
     * Builds the launch intent a host app would. red_packet_info carries the nickname and avatar
     * the records check reads back, and token_data carries fresh sign data for the user.
     * Robolectric's setup() takes the activity through create, start and resume and makes it
     * visible, but the wallet's network answers have not yet arrived when it returns.
     */
    private static RPChangeActivity openWallet(String user) {
        RedPacketInfo info = new RedPacketInfo();
        info.fromNickName = "小明";
        info.fromAvatarUrl = "none";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPChangeActivity.class);
        intent.putExtra("red_packet_info", info);
        intent.putExtra("token_data", Host.signData(user));
        return Robolectric.buildActivity(RPChangeActivity.class, intent).setup().get();
    }

    /**
     * For tests that tap entries only after the wallet has loaded: openWallet, then wait until the
     * balance view shows balanceText.
     */
    private static RPChangeActivity openWalletAndWait(String user, String balanceText) {
        RPChangeActivity activity = openWallet(user);
        TextView balance = activity.findViewById(R.id.tv_change_balance);
        Host.waitFor(() -> balance.getText().toString().equals(balanceText));
        return activity;
    }

    /** Taps a wallet entry (past FastClickUtil's window) and answers the activity it started. */
    private static Intent tap(RPChangeActivity activity, int id, Class<?> expected) {
        // Moves the main looper's clock on 600 ms, as Host.tap does, so a tap right after another
        // one is not taken as a fast double click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
        // Robolectric hands back the oldest started intent not yet taken and removes it, so each
        // tap sees only what its own click started. A null here means the click started nothing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Taps a wallet entry and waits until the screen with this tag shows in the wallet's place. */
    private static void tapInPlace(RPChangeActivity activity, int id, String tag) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
        // The in-place screen is found by the fragment tag the wallet gives it, and it must be
        // visible, not only added.
        Host.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isVisible();
        });
        // The wallet's own fragment, tagged tag_change, must stay added and hidden under the new
        // one rather than be removed.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag_change").isHidden());
    }

    private static void back(RPChangeActivity activity) {
        activity.onBackPressed();
        // Idling runs the fragment work the back press posted; the checks below need it finished.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment change = activity.getSupportFragmentManager().findFragmentByTag("tag_change");
        assertNotNull(change);
        assertTrue(change.isVisible());
        // One back from an in-place screen must leave nothing on the back stack, or the next
        // tapInPlace would start from a different state.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Fails every new HTTPS connection before it is made, as if the stand-in could not be reached. */
    private static class Unreachable extends SSLSocketFactory {
        /**
         * Every createSocket overload throws, including the unconnected one, so whichever one the
         * connection code calls, it fails before any handshake.
         */
        @Override
        public Socket createSocket() throws IOException {
            throw new ConnectException("unreachable");
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            throw new ConnectException("unreachable");
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            throw new ConnectException("unreachable");
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            throw new ConnectException("unreachable");
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            throw new ConnectException("unreachable");
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            throw new ConnectException("unreachable");
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // No socket is ever made, so no cipher suite is ever asked for. Empty arrays fill the
            // abstract methods.
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }
    }
}
