/*
 * Runs the receiving side. send posts each packet from a fresh funded sender through StandIn,
 * signIn gets a token for the receiver through RedPacket.initRPToken, and show puts
 * UnfoldPacketDialog on a bare FragmentActivity with a callback that stores the share in an Opened
 * record. Tapping open credits the share, and the dialog then starts RPDetailActivity; detail
 * builds that activity from the host's next started intent, while balance reads StandIn to confirm
 * what was credited. Advertisement packets go to RPDetailActivity directly, and RPADPacketCallback
 * records every callback as a line of text, in order. The RedPacket singleton holds the token and
 * the callbacks, so signIn must run before a dialog is shown for that user, and
 * setRPADPacketCallback before an advertisement is opened.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPADPacketCallback;
import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.fragment.AdvertFragment;
import com.ralnebex.redpacketui.ui.fragment.GroupPacketDetailFragment;
import com.ralnebex.redpacketui.ui.fragment.RandomDetailDialogFragment;
import com.ralnebex.redpacketui.ui.fragment.SinglePacketDetailFragment;
import com.ralnebex.redpacketui.ui.fragment.UnfoldPacketDialog;
import com.ralnebex.redpacketui.utils.RPRedPacketUtil;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A chat app shows a received packet with UnfoldPacketDialog (or RandomDetailDialogFragment), the
 * user opens it and sees its detail in RPDetailActivity; an advertisement packet opens AdvertFragment.
 * The packets are sent through the stand-in's API by another user.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPacketTest {


    @Test
    public void twoUsersShareAGroupRandomPacketAndTheDetailListsBoth() {
        // 2 random shares making 1.00 in total, from a sender whose nickname and greeting send
        // fixes.
        String id = send("GroupId", "g1", "Type", "rand", "Count", "2", "Amount", "1.00");
        String first = Host.newUser();
        String second = Host.newUser();

        // The dialog shows the sender's nickname and greeting from the packet info before anything
        // is opened.
        Opened a = show(first, "小A", group(id, "rand"));
        assertEquals("老王", text(a.dialog, R.id.tv_username));
        assertEquals("恭喜发财", text(a.dialog, R.id.tv_greeting));
        open(a);
        // show signs the second user in, so the same packet is then opened with another token.
        Opened b = show(second, "小B", group(id, "rand"));
        open(b);

        // each share is credited as the callback reported it, and together they make the total
        assertEquals(a.share, balance(first));
        assertEquals(b.share, balance(second));
        // The two shares, added as BigDecimal, must give exactly 1.00, for example 0.37 + 0.63.
        assertEquals(new BigDecimal("1.00"), new BigDecimal(a.share).add(new BigDecimal(b.share)));
        // After opening, the dialog is gone or no longer showing.
        assertTrue(a.dialog.getDialog() == null || !a.dialog.getDialog().isShowing());

        // Only the second host's started intent is used, and it must be the detail screen.
        Intent intent = shadowOf(b.host).getNextStartedActivity();
        assertEquals(RPDetailActivity.class.getName(), intent.getComponent().getClassName());
        RPDetailActivity detail = Robolectric.buildActivity(RPDetailActivity.class, intent).setup().get();
        // The detail page arrives as a fragment added later, so the test waits for it before
        // checking its type.
        Host.waitFor(() -> fragment(detail) != null);
        assertTrue(fragment(detail) instanceof GroupPacketDetailFragment);
        RecyclerView list = detail.findViewById(R.id.group_detail_list);
        List<String> rows = new ArrayList<>();
        // Every position is bound through row, and only rows that have a tv_money_to_user view
        // count as receiver rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.tv_money_to_user) != null) {
                boolean best = row.findViewById(R.id.tv_best_icon).getVisibility() == View.VISIBLE;
                rows.add(text(row, R.id.tv_money_to_user) + " " + text(row, R.id.tv_item_money_amount) + (best ? " best" : ""));
            }
        }
        // The best mark goes to the larger share, and on a tie the >= gives it to the first user.
        // With 0.37 and 0.63, the expected rows are the first user at 0.37元 and the second at
        // 0.63元 marked best.
        boolean firstBest = new BigDecimal(a.share).compareTo(new BigDecimal(b.share)) >= 0;
        assertEquals("[小A " + a.share + "元" + (firstBest ? " best" : "") + ", 小B " + b.share + "元"
                + (firstBest ? "" : " best") + "]", rows.toString());
        View head = row(list, 0);
        assertEquals("老王", text(head, R.id.tv_money_sender));
        // The head row shows the viewer's own share, here the second user's, and not the total.
        assertEquals("￥" + b.share, text(head, R.id.tv_money_amount));
        // The status must read 2 packets taken in some whole number of seconds.
        assertTrue(text(head, R.id.tv_money_status).matches("2个红包，\\d+秒被抢光"));
    }

    @Test
    public void secondOpenShowsTheDetailAndCreditsNothing() {
        String user = Host.newUser();
        // A single packet for this user alone, with no group id.
        String id = send("Recipient", user, "Amount", "2.50");
        RedPacketInfo info = packet(id);
        // chatType is set to 1 here, where group() uses 2.
        info.chatType = 1;

        Opened opened = show(user, "小A", info);
        // Opening credits 2.50, which the callback reports.
        assertEquals("2.50", open(opened));
        Fragment detail = detail(opened);
        assertEquals("￥2.50", text(detail, R.id.tv_money_amount));
        assertEquals("恭喜发财", text(detail, R.id.tv_greeting));
        // The records link on the detail page starts RPRecordActivity from the detail's own
        // activity.
        tap(detail.getView().findViewById(R.id.tv_check_records));
        assertEquals(RPRecordActivity.class.getName(),
                shadowOf(detail.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // the chat still shows the packet unopened: opening it again goes straight to its detail
        Opened again = show(info);
        tap(again.dialog.getView().findViewById(R.id.btn_open_money));
        Host.waitFor(() -> shadowOf(again.host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(again.host).getNextStartedActivity();
        assertEquals(RPDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("ID"));
        // No share is reported the second time, and the balance stays at 2.50.
        assertNull(again.share);
        assertEquals("2.50", balance(user));
    }

    @Test
    public void aPacketWithNothingLeftSaysSo() {
        String user = Host.newUser();
        // One-packet average and random packets, each taken first by another user, so nothing is
        // left for this user.
        String avg = send("GroupId", "g1", "Type", "avg", "Count", "1", "Amount", "1.00");
        String rand = send("GroupId", "g1", "Type", "rand", "Count", "1", "Amount", "1.00");
        receiveAsSomeoneElse(avg);
        receiveAsSomeoneElse(rand);
        // The user signs in only after both packets are taken, and the dialogs below are shown
        // without show's sign-in.
        signIn(user);

        Opened average = show(group(avg, "avg"));
        tap(average.dialog.getView().findViewById(R.id.btn_open_money));
        // The open button being hidden marks the empty answer as handled.
        Host.waitFor(() -> average.dialog.getView().findViewById(R.id.btn_open_money).getVisibility() == View.GONE);
        assertEquals("手慢了，红包派完了", text(average.dialog, R.id.tv_greeting));
        // The average packet's dialog hides the luck link and starts nothing.
        assertEquals(View.GONE, average.dialog.getView().findViewById(R.id.tv_check_lucky).getVisibility());
        assertNull(average.share);
        assertNull(shadowOf(average.host).getNextStartedActivity());

        // a random packet's dialog then offers everyone's luck, which opens the detail
        Opened random = show(group(rand, "rand"));
        tap(random.dialog.getView().findViewById(R.id.btn_open_money));
        Host.waitFor(() -> random.dialog.getView().findViewById(R.id.btn_open_money).getVisibility() == View.GONE);
        assertEquals("手慢了，红包派完了", text(random.dialog, R.id.tv_greeting));
        View lucky = random.dialog.getView().findViewById(R.id.tv_check_lucky);
        assertEquals(View.VISIBLE, lucky.getVisibility());
        tap(lucky);
        assertEquals(rand, shadowOf(random.host).getNextStartedActivity().getStringExtra("ID"));
        assertNull(random.share);
        // Neither empty packet credited anything, so the balance is 0.00.
        assertEquals("0.00", balance(user));
    }

    @Test
    public void aGroupPacketForOneShowsTheUsersShareAlone() {
        String user = Host.newUser();
        // 1.01 shared by 2 on average, where this user is asserted to get 0.50.
        String avg = send("GroupId", "g1", "Type", "avg", "Count", "2", "Amount", "1.01");
        // An exclusive group packet of 0.30 addressed to this user.
        String member = send("GroupId", "g1", "Type", "member", "Recipient", user, "Amount", "0.30");

        // an average packet's detail shows this user's share, not the total
        Opened average = show(user, "小A", group(avg, "avg"));
        assertEquals("0.50", open(average));
        assertEquals("￥0.50", text(detail(average), R.id.tv_money_amount));

        // an exclusive packet's detail shows its amount with the exclusive mark
        Opened exclusive = show(group(member, "member"));
        assertEquals("0.30", open(exclusive));
        View page = detail(exclusive).getView();
        assertEquals("￥0.30", text(page, R.id.tv_money_amount));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_group_random).getVisibility());
        // 0.50 + 0.30 = 0.80 credited in all.
        assertEquals("0.80", balance(user));
    }

    @Test
    public void aPacketForSomeoneElseIsRefused() {
        String user = Host.newUser();
        // The exclusive packet names a different new user as its recipient.
        String id = send("GroupId", "g1", "Type", "member", "Recipient", Host.newUser(), "Amount", "0.30");
        Opened opened = show(user, "小A", group(id, "member"));
        View open = opened.dialog.getView().findViewById(R.id.btn_open_money);
        tap(open);
        // The refusal comes only as a toast, so the test waits for one.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("这个红包不是发给你的", ShadowToast.getTextOfLatestToast());
        // The open button stays clickable after the refusal, no share is reported and nothing is
        // started.
        assertTrue(open.isClickable());
        assertNull(opened.share);
        assertNull(shadowOf(opened.host).getNextStartedActivity());
        assertEquals("0.00", balance(user));
    }

    @Test
    public void aRandomPacketsDetailDialogReceivesItsShare() {
        String user = Host.newUser();
        // A packet of type const addressed to the user, shown through RandomDetailDialogFragment
        // instead of UnfoldPacketDialog.
        String id = send("Recipient", user, "Type", "const", "Amount", "0.88");
        signIn(user);
        RedPacketInfo info = packet(id);
        info.chatType = 1;
        // The dialog is given the amount in the info as well as the id.
        info.redPacketAmount = "0.88";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RandomDetailDialogFragment dialog = RandomDetailDialogFragment.newInstance(info);
        List<String> results = new ArrayList<>();
        dialog.setCallback(callback(results));
        // Showing the dialog is enough to receive; no button is tapped before the callback
        // reports.
        dialog.show(host.getSupportFragmentManager(), "random_detail");
        Host.waitFor(() -> !results.isEmpty());

        assertEquals("[0.88]", results.toString());
        // The state and amount fields show the received 0.88.
        assertEquals("已领取，已存入零钱", text(dialog, R.id.tv_random_detail_state));
        assertEquals("￥0.88", text(dialog, R.id.tv_random_detail_amount));
        assertEquals("0.88", balance(user));
    }

    @Test
    public void aRandomDetailDialogWithoutItsPacketOnlyCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog still shows when its info is null.
        RandomDetailDialogFragment dialog = RandomDetailDialogFragment.newInstance(null);
        dialog.show(host.getSupportFragmentManager(), "random_detail");
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the close area removes the dialog from the host.
        tap(dialog.getView().findViewById(R.id.rl_random_detail_closed));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void anAdvertisementShowsItsDetailReceivesAndShares() {
        String user = Host.newUser();
        String id = send("GroupId", "g1", "Type", "avg", "Count", "1", "Amount", "1.00");
        signIn(user);
        List<String> calls = new ArrayList<>();
        // The callback is set on the singleton before the page is built, so every call lands in
        // calls; the details list is not checked in this test.
        RedPacket.getInstance().setRPADPacketCallback(adCallback(calls, new ArrayList<>()));
        // The log count is taken before the page opens, so the wait below counts only logs made
        // after this point.
        int logs = logCount();
        // ad(id, 0) carries status 0, and the page then offers its receive button.
        RPDetailActivity activity = advert(ad(id, 0));
        View page = activity.findViewById(R.id.detail_fragment_container);

        assertTrue(fragment(activity) instanceof AdvertFragment);
        // The sponsor line and the greeting come from the info's ownerName and moneyMessage.
        assertEquals("由示例赞助", text(page, R.id.tv_ad_sponsor_name));
        assertEquals("新店开业", text(page, R.id.tv_ad_greeting));
        tap(page.findViewById(R.id.btn_click_received));
        Host.waitFor(() -> page.findViewById(R.id.btn_click_received).getVisibility() == View.GONE);
        // After receiving, tv_ad_greeting switches to the amount and the message moves to
        // tv_ad_receive_greeting.
        assertEquals("￥1.00", text(page, R.id.tv_ad_greeting));
        assertEquals("新店开业", text(page, R.id.tv_ad_receive_greeting));
        assertEquals("1.00", balance(user));
        // the stand-in's receive names no landing page, so the link only says it is received
        assertEquals("已领取", text(page, R.id.tv_check_land));
        assertFalse(page.findViewById(R.id.tv_check_land).isEnabled());

        // a second later the share dialog offers to pass it on through the host
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // HintMessageDialog is present only after the delay that the idle covers.
        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HintMessageDialog");
        assertEquals("一起来领", text(share, R.id.tv_msg));
        tap(share.getView().findViewById(R.id.btn_ok));
        // The share callback gets the info's shareUrl, shareMsg and campaignCode.
        assertEquals("[share https://shop.example/share 一起来领 c1]", calls.toString());

        // an advertisement received earlier links to its landing page
        RPDetailActivity received = advert(ad(id, 1));
        TextView land = received.findViewById(R.id.tv_check_land);
        // With status 1 the land link shows its own text and can be tapped.
        assertEquals("查看详情", land.getText().toString());
        tap(land);
        // Tapping the link finishes the page and passes landingPage and ownerName to
        // loadLandingPage.
        assertTrue(received.isFinishing());
        assertEquals("land https://shop.example/landing 示例", calls.get(1));
        // the opens and the click were logged with the stand-in
        Host.waitFor(() -> logCount() >= logs + 3);
    }

    @Test
    public void theHostAsksForAnAdvertisementsDetailAndOpensIt() {
        String id = send("GroupId", "g1", "Type", "avg", "Count", "2", "Amount", "1.00");
        signIn(Host.newUser());
        List<String> calls = new ArrayList<>();
        List<RedPacketInfo> details = new ArrayList<>();
        RedPacket.getInstance().setRPADPacketCallback(adCallback(calls, details));

        // RPRedPacketUtil asks StandIn for the detail and reports through the ad callback:
        // loading, then loaded, then detail.
        RPRedPacketUtil.getADPacketDetail(id);
        Host.waitFor(() -> details.size() == 1);
        // Before receiving, the detail has status 0, and the calls so far are loading at 0, loaded
        // at 1 and detail at 2.
        assertEquals("[loading, loaded, detail 恭喜发财 老王 0]", calls.toString());
        // The info from the callback is used for the page, so the sponsor line shows the sender's
        // name.
        RPDetailActivity activity = advert(details.get(0));
        View page = activity.findViewById(R.id.detail_fragment_container);
        assertTrue(fragment(activity) instanceof AdvertFragment);
        assertEquals("由老王赞助", text(page, R.id.tv_ad_sponsor_name));
        assertEquals("恭喜发财", text(page, R.id.tv_ad_greeting));
        tap(page.findViewById(R.id.btn_click_received));
        Host.waitFor(() -> page.findViewById(R.id.btn_click_received).getVisibility() == View.GONE);

        // received, the detail answers the user's share; an unknown id is an error
        RPRedPacketUtil.getADPacketDetail(id);
        Host.waitFor(() -> details.size() == 2);
        // Receiving added no calls, so the second query fills indexes 3 to 5 and index 5 is its
        // detail, with status 1. 1.00 split by 2 on average gives a myAmount of 0.50.
        assertEquals("detail 恭喜发财 老王 1 0.50", calls.get(5) + " " + details.get(1).myAmount);
        RPRedPacketUtil.getADPacketDetail("unknown");
        // An unknown id adds loading, loaded and an error at indexes 6 to 8, making 9 calls.
        Host.waitFor(() -> calls.size() == 9);
        assertEquals("[loading, loaded, error 3011]", calls.subList(6, 9).toString());
    }

    // ---- the chat app's part

    /** The result of showing (and maybe opening) a packet's dialog in a host activity. */
    static class Opened {
        /**
         * show fills host and dialog, and the dialog's callback fills share. share stays null
         * until onSuccess or onError runs, which the tests' null checks rely on.
         */
        FragmentActivity host;
        UnfoldPacketDialog dialog;
        String share;
    }

    /** Builds the detail screen the dialog started and waits for its single-packet page. */
    private static Fragment detail(Opened opened) {
        // Takes the host's next started intent, so it can be called only once for each start.
        RPDetailActivity detail = Robolectric.buildActivity(RPDetailActivity.class,
                shadowOf(opened.host).getNextStartedActivity()).setup().get();
        Host.waitFor(() -> fragment(detail) != null);
        assertTrue(fragment(detail) instanceof SinglePacketDetailFragment);
        return fragment(detail);
    }

    /** Signs the user in and shows the dialog for this packet, which carries the user's nickname. */
    private static Opened show(String user, String nickname, RedPacketInfo info) {
        signIn(user);
        // The nickname is written into the info passed in, so the caller's object is changed.
        info.toNickName = nickname;
        return show(info);
    }

    /** Taps open and waits until the callback reports the share. */
    private static String open(Opened opened) {
        tap(opened.dialog.getView().findViewById(R.id.btn_open_money));
        // An error also ends the wait, because onError stores "error" plus the code in share.
        Host.waitFor(() -> opened.share != null);
        return opened.share;
    }

    private static Opened show(RedPacketInfo info) {
        Opened opened = new Opened();
        // A bare FragmentActivity is enough to host the dialog.
        opened.host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        opened.dialog = UnfoldPacketDialog.newInstance(info);
        opened.dialog.setResultCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String share) {
                opened.share = share;
            }

            @Override
            public void onError(String code, String message) {
                opened.share = "error " + code;
            }
        });
        opened.dialog.show(opened.host.getSupportFragmentManager(), "unfold");
        // Idling lets the dialog's transaction and view creation run, so its views can be found at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** Gets the user's token as a host does before showing the library's screens. */
    private static void signIn(String user) {
        // Host.signIn runs before initRPToken. The assertion below fails if the token call answers
        // with an error instead of success.
        Host.signIn(user);
        List<String> seen = new ArrayList<>();
        RedPacket.getInstance().initRPToken(Host.signData(user), new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                seen.add("token");
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {
                seen.add("error " + code);
            }
        });
        // Any callback ends the wait, and the assertion then requires that it was the token
        // success alone.
        Host.waitFor(() -> !seen.isEmpty());
        assertEquals("[token]", seen.toString());
    }

    /** A received packet as the chat message carries it. */
    private static RedPacketInfo packet(String id) {
        RedPacketInfo info = new RedPacketInfo();
        // The sender's nickname and greeting match the values that send posts, so the dialog's
        // texts agree with the server.
        info.redPacketId = id;
        info.fromNickName = "老王";
        info.fromAvatarUrl = "none";
        info.redPacketGreeting = "恭喜发财";
        info.moneyMsgDirect = "RECEIVE";
        return info;
    }

    private static RedPacketInfo group(String id, String type) {
        RedPacketInfo info = packet(id);
        // group() reuses packet() and adds chatType 2 and the given money type.
        info.chatType = 2;
        info.groupMoneyType = type;
        return info;
    }

    /**
     * Collects each outcome as text: values as they are, and errors as "error" plus the code.
     */
    private static RPValueCallback<String> callback(List<String> results) {
        return new RPValueCallback<String>() {
            @Override
            public void onSuccess(String value) {
                results.add(value);
            }

            @Override
            public void onError(String code, String message) {
                results.add("error " + code);
            }
        };
    }

    /**
     * Every callback appends one line to calls, in the order the SDK makes them; onDetailSuccess
     * also keeps the info in details for later use.
     */
    private static RPADPacketCallback adCallback(List<String> calls, List<RedPacketInfo> details) {
        return new RPADPacketCallback() {
            @Override
            public void onDetailSuccess(RedPacketInfo redPacketInfo) {
                calls.add("detail " + redPacketInfo.moneyMessage + " " + redPacketInfo.ownerName + " " + redPacketInfo.status);
                details.add(redPacketInfo);
            }

            @Override
            public void shareToFriends(FragmentActivity activity, String url, String title, String desc) {
                calls.add("share " + url + " " + title + " " + desc);
            }

            @Override
            public void loadLandingPage(String url, String title) {
                calls.add("land " + url + " " + title);
            }

            @Override
            public void showLoading() {
                calls.add("loading");
            }

            @Override
            public void hideLoading() {
                calls.add("loaded");
            }

            @Override
            public void onError(String errorCode, String error) {
                calls.add("error " + errorCode);
            }
        };
    }

    /** An advertisement packet as the chat message carries it. */
    private static RedPacketInfo ad(String id, int status) {
        // status comes from the caller, and myAmount is fixed at 1.00 to match the 1.00 packets
        // the advertisement tests send.
        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        info.status = status;
        info.myAmount = "1.00";
        info.toNickName = "小A";
        info.ownerName = "示例";
        info.moneyMessage = "新店开业";
        info.adBgColor = "#d64d4d";
        info.landingPage = "https://shop.example/landing";
        info.shareMsg = "一起来领";
        info.shareUrl = "https://shop.example/share";
        info.campaignCode = "c1";
        return info;
    }

    private static RPDetailActivity advert(RedPacketInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPDetailActivity.class);
        // With the advertisement type extra, RPDetailActivity shows AdvertFragment, as the tests
        // assert.
        intent.putExtra("red_packet_type", "advertisement");
        intent.putExtra("red_packet_info", info);
        return Robolectric.buildActivity(RPDetailActivity.class, intent).setup().get();
    }

    // ---- the stand-in

    /** Sends a packet as a new user, with this form besides the id, greeting and sender. */
    private static String send(String... form) {
        // StandIn.start runs before every send, and each packet is paid by a fresh sender holding
        // 10.00, which covers every amount these tests send.
        StandIn.start();
        String token = StandIn.token(Host.newUser());
        StandIn.recharge(token, "10.00");
        String id = StandIn.post(token, "/api/hongbao/generate-id").optJSONObject("data").optString("ID");
        // The defaults come first and the caller's form is appended, so each form adds its own
        // keys such as GroupId, Type, Count and Amount.
        List<String> all = new ArrayList<>(Arrays.asList("ID", id, "Message", "恭喜发财", "PayPwd", "",
                "Nickname", "老王", "Avatar", "none", "BillRef", ""));
        all.addAll(Arrays.asList(form));
        JSONObject answer = StandIn.post(token, "/api/hongbao/send", all.toArray(new String[0]));
        // The whole answer is the failure message, so a refused send shows why it was refused.
        assertEquals(answer.toString(), "0000", answer.optString("code"));
        return id;
    }

    private static void receiveAsSomeoneElse(String id) {
        // A new user with an empty nickname takes the packet, so the test's own user later finds
        // it empty.
        JSONObject answer = StandIn.post(StandIn.token(Host.newUser()), "/api/hongbao/receive", "ID", id, "Nickname", "", "Avatar", "none");
        assertEquals(answer.toString(), "0000", answer.optString("code"));
    }

    private static String balance(String user) {
        return StandIn.get(StandIn.token(user), "/api/hongbao/payment/money").optJSONObject("data").optString("Balance");
    }

    /** The log posts the stand-in has answered so far, from its request log. */
    private static int logCount() {
        try {
            // The log is server.log, next to the keystore named by the stub.keystore property or
            // by its default path.
            File log = new File(new File(System.getProperty("stub.keystore", "target/stub/server.p12"))
                    .getAbsoluteFile().getParentFile(), "server.log");
            int n = 0;
            for (String line : Files.readAllLines(log.toPath())) {
                // Only lines for log posts answered with 200 and code 0000 are counted.
                if (line.contains("/log -> 200 0000")) {
                    n++;
                }
            }
            return n;
        } catch (IOException e) {
            // A missing or unreadable log fails the test as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    // ---- views

    private static Fragment fragment(FragmentActivity activity) {
        // The detail pages and the advertisement page all sit in detail_fragment_container; this
        // returns null until a fragment has been added there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container);
    }

    /** The row the list shows at this position, as the user scrolls to it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // A new holder is created and bound for the position and never attached to the list, so
        // rows off screen can be read without scrolling.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void tap(View view) {
        // Lets main-looper work due within 600 ms run before the click, then idles again for
        // whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick returns false when the view has no click listener, so a view that ignores
        // taps fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
