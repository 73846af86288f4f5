/*
 * Drives RPRedPacketActivity's group send screen under Robolectric from start to finish. Each test
 * makes a fresh user with Host, logs it in, and funds it and sets a pay password through StandIn's
 * API. It then types into the count and amount fields, taps send and answers whichever pay dialog
 * appears, finding it by its fragment tag. Results are checked in the activity's result intent and
 * again in StandIn's packet detail and balance, so every money figure is asserted on both sides.
 * The helpers share no state, but a dialog must be waited for before its views are read, and a
 * user must be logged in before open builds the screen with that user's signed data.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPGroupMemberActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat app starts the send screen for a group and gets the sent packet back.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPacketTest {

    /**
     * Pay password that setPayPassword sets; a test that types it into the password dialog needs
     * that call to have run for the same token.
     */
    private static final String PAY_PWD = "135790";

    @Test
    public void randomPacketPaidFromChangeIsRecordedAndComesBack() {
        // A fresh user per test keeps balances and the day's no-password allowance from carrying
        // over from one test to the next.
        String user = Host.newUser();
        String token = login(user);
        // 210.00 leaves 200.00 after the 10.00 send, which is more than the 195 tried later, so
        // that later refusal can only come from the allowance and not from the balance.
        StandIn.recharge(token, "210.00");
        RPRedPacketActivity activity = open(user);

        type(activity, R.id.et_money_count, "3");
        type(activity, R.id.et_money_amount, "10");
        tap(activity, R.id.btn_group_put_money);
        // This user has no pay password, so the send offers the no-password dialog rather than the
        // password one.
        DialogFragment pay = waitForDialog(activity, "noPwdPayDialog");
        Host.tap(pay.getView().findViewById(R.id.btn_pay_no_pwd));
        // The activity finishing means the send succeeded and the result intent has been set.
        Host.waitFor(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("rand", result.getStringExtra("red_packet_type"));
        assertEquals("恭喜发财，大吉大利！", result.getStringExtra("money_greeting"));
        // The id from the result intent is looked up on StandIn, so the amount, count, type and
        // greeting are checked on the server and not only in the extras.
        JSONObject packet = detail(token, result.getStringExtra("ID"));
        assertEquals("10.00", packet.optString("Amount"));
        assertEquals(3, packet.optInt("Count"));
        assertEquals("rand", packet.optString("Type"));
        assertEquals("恭喜发财，大吉大利！", packet.optString("Message"));
        // 210.00 minus the 10.00 sent gives 200.00.
        assertEquals("200.00", balance(token));

        // the 10.00 came out of what may be paid today without a password
        RPRedPacketActivity second = open(user);
        // 195 is below the 200.00 balance but above the 190.00 left of the day's no-password
        // allowance after the 10.00, so a tip comes back and nothing is debited.
        type(second, R.id.et_money_count, "1");
        type(second, R.id.et_money_amount, "195");
        tap(second, R.id.btn_group_put_money);
        Host.tap(waitForDialog(second, "noPwdPayDialog").getView().findViewById(R.id.btn_pay_no_pwd));
        assertEquals("零钱今日剩余可用额度190.00元", text(waitForDialog(second, "tipsDialog"), R.id.tv_msg));
        // Still 200.00, because the refused payment took nothing.
        assertEquals("200.00", balance(token));
    }

    @Test
    public void exclusivePacketGoesToTheMemberPickedInTheList() {
        String user = Host.newUser();
        String token = login(user);
        StandIn.recharge(token, "20.00");
        // With a pay password set, the send later opens the password dialog instead of the
        // no-password one.
        setPayPassword(token);
        // the host's members: A.. names, then 王芳 (W) far down the list, then 张伟 (Z), and two
        // whose names start with no letter
        final String member = Host.newUser();
        final List<String> asked = new ArrayList<>();
        // Registers the host's member source on the RedPacket singleton. It records each group id
        // it is asked for and answers 24 members in this order: 20 letter names A to T, then two
        // Chinese names, then two digit-led names.
        RedPacket.getInstance().setRPGroupMemberListener((groupId, callback) -> {
            asked.add(groupId);
            List<RPUserBean> members = new ArrayList<>();
            for (char c = 'A'; c <= 'T'; c++) {
                members.add(user(c + "name", c + "-id"));
            }
            members.add(user("张伟", "zhang-id"));
            members.add(user("王芳", member));
            members.add(user("1号", "one-id"));
            members.add(user("2号", "two-id"));
            callback.onSuccess(members);
        });
        RPRedPacketActivity activity = open(user);

        tap(activity, R.id.layout_members);
        // Robolectric does not really start the picker, so its intent is taken from the shadow and
        // the activity is built by hand from it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        RPGroupMemberActivity picker = Robolectric.buildActivity(RPGroupMemberActivity.class, pick).setup().get();
        // Building the picker asks the listener exactly once, for the group id that open derived
        // from the user.
        assertEquals("[group-" + user + "]", asked.toString());
        RecyclerView list = picker.findViewById(R.id.contact_member);
        // 24 members give 25 adapter positions, so one position holds something other than a
        // member, and the members after it are shifted by one.
        assertEquals(25, list.getAdapter().getItemCount());
        // "#" comes last, in the host's order
        for (int i = 23; i < 25; i++) {
            // Holders are created and bound by hand because these positions lie far below what the
            // list has laid out.
            RecyclerView.ViewHolder last = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(last, i);
            assertEquals((i - 22) + "号", ((TextView) last.itemView.findViewById(R.id.tv_member_name)).getText().toString());
        }
        // the letter side bar brings W into view; the row is tapped
        assertNull(list.findViewHolderForAdapterPosition(21));
        View sideBar = picker.findViewById(R.id.contact_sidebar);
        // 22.5/27 puts the touch in the middle of slot 22 of 27 equal slots, and with A as slot 0,
        // slot 22 is W.
        float y = sideBar.getHeight() * 22.5f / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Idling runs the scroll and layout that the touch triggered before the holder is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(21);
        assertEquals("王芳", ((TextView) row.itemView.findViewById(R.id.tv_member_name)).getText().toString());
        // Clicking the row must pick the member and finish the picker with a result.
        row.itemView.performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities on its own, so the picker's result
        // is fed back to the send screen by hand.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertEquals("王芳", ((TextView) activity.findViewById(R.id.tv_receive_name)).getText().toString());
        // Picking one member sets the count to 1.
        assertEquals("1", ((TextView) activity.findViewById(R.id.et_money_count)).getText().toString());
        type(activity, R.id.et_money_amount, "6.6");
        tap(activity, R.id.btn_group_put_money);
        // Setting the full six-digit password on the grid input submits it, with no confirm button
        // tapped.
        DialogFragment pay = waitForDialog(activity, "pwdPayDialog");
        ((TextView) pay.getView().findViewById(R.id.rp_grid_pwd_input)).setText(PAY_PWD);
        Host.waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("member", result.getStringExtra("red_packet_type"));
        assertEquals(member, result.getStringExtra("money_receiver_id"));
        // 20.00 minus the 6.60 sent leaves 13.40.
        assertEquals("13.40", balance(token));
        // the stand-in gives the whole packet to the picked member
        JSONObject received = StandIn.post(StandIn.token(member), "/api/hongbao/receive", "ID", result.getStringExtra("ID"));
        assertEquals("6.60", received.optJSONObject("data").optString("MyAmount"));
    }

    @Test
    public void wrongPasswordAndShortBalanceShowTheirTipsAndDebitNothing() {
        String user = Host.newUser();
        String token = login(user);
        // 10.00 of change lets one 8.00 send through and leaves 2.00, which is too little for a
        // second one.
        StandIn.recharge(token, "10.00");
        setPayPassword(token);
        RPRedPacketActivity first = open(user);
        // The first screen holds an 8.00 one-packet send open at the password dialog while the
        // rest of the test happens.
        TextView firstPwd = passwordDialog(first, "8");

        // A wrong password gives the retry tip and leaves the 10.00 untouched.
        firstPwd.setText("000000");
        DialogFragment tip = waitForDialog(first, "tipsDialog");
        assertEquals("支付密码错误，还可以再试4次", text(tip, R.id.tv_msg));
        assertEquals("10.00", balance(token));
        // The tip is closed so that the same input on the first screen can be used again later.
        Host.tap(tip.getView().findViewById(R.id.btn_ok));

        // meanwhile a second send screen spends the change
        RPRedPacketActivity second = open(user);
        // The second screen pays 8.00 with the right password, leaving 10.00 - 8.00 = 2.00.
        passwordDialog(second, "8").setText(PAY_PWD);
        Host.waitFor(second::isFinishing);
        assertEquals("2.00", balance(token));

        // The right password on the first screen now fails on the balance, because 8.00 is more
        // than the 2.00 left. The balance stays the same and the screen stays open.
        firstPwd.setText(PAY_PWD);
        tip = waitForDialog(first, "tipsDialog");
        assertEquals("零钱余额不足", text(tip, R.id.tv_msg));
        assertEquals("2.00", balance(token));
        assertFalse(first.isFinishing());
        // a plain tip, whose button only closes it
        Host.tap(tip.getView().findViewById(R.id.btn_ok));
        // The tip's button starts no activity.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void amountsAndCountsOutsideTheLimitsKeepTheButtonDisabled() {
        String user = Host.newUser();
        // Only a login is needed, because the checks happen on the screen and no payment is made.
        login(user);
        RPRedPacketActivity activity = open(user);
        // The button's enabled state and the pop_layout tip are read together, as assertTip does.
        View button = activity.findViewById(R.id.btn_group_put_money);
        View tip = activity.findViewById(R.id.pop_layout);

        // random: the settings' limits apply to each packet, 300 in 2 packets is 150 each
        type(activity, R.id.et_money_count, "2");
        type(activity, R.id.et_money_amount, "300");
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, tip.getVisibility());
        // Dropping to 1 packet makes that single packet 300, which is above the limit of 200.
        type(activity, R.id.et_money_count, "1");
        assertTip(activity, "单个红包不可超过200元");
        type(activity, R.id.et_money_count, "101");
        assertTip(activity, "一次最多可发100个红包");
        // A count of 0 has its own tip.
        type(activity, R.id.et_money_count, "0");
        assertTip(activity, "红包个数至少为1");
        // 0.05 over 10 packets is 0.005 each, which is below the 0.01 minimum.
        type(activity, R.id.et_money_count, "10");
        type(activity, R.id.et_money_amount, "0.05");
        assertTip(activity, "单个红包不可低于0.01元");

        // average: switching keeps the total, as 2 packets of 150.00; then 201 each is too much
        type(activity, R.id.et_money_count, "2");
        type(activity, R.id.et_money_amount, "300");
        // Switching to the average type turns the amount field into the amount per packet: 300 in
        // total over 2 becomes 150.00, while tv_money keeps showing the ￥300.00 total.
        Host.tap(activity.findViewById(R.id.tv_change_type));
        // Idling 400 ms lets the main-looper work that the switch queued run before the fields are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("150.00", ((TextView) activity.findViewById(R.id.et_money_amount)).getText().toString());
        assertEquals("￥300.00", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
        assertTrue(button.isEnabled());
        // In average mode the typed amount is per packet, so 201 over 2 makes 402.00 in total, and
        // 201 on its own breaks the limit of 200.
        type(activity, R.id.et_money_amount, "201");
        assertTip(activity, "单个红包不可超过200元");
        assertEquals("￥402.00", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void payTypesChosenInTheListLeaveAlipayAndWeChatUnpaidAndTheCardPays() {
        String user = Host.newUser();
        String token = login(user);
        // 20.00 would cover 8.00 from change, yet the change is never used, because the card path
        // recharges and then spends the same 8.00.
        StandIn.recharge(token, "20.00");
        setPayPassword(token);
        RPRedPacketActivity activity = open(user);
        type(activity, R.id.et_money_count, "2");
        type(activity, R.id.et_money_amount, "8");
        tap(activity, R.id.btn_group_put_money);
        // With a pay password set, the password dialog shows first, and its layout_pay row opens
        // the pay-type list.
        DialogFragment pwd = waitForDialog(activity, "pwdPayDialog");

        Host.tap(pwd.getView().findViewById(R.id.layout_pay));
        choose(activity, "支付宝");
        // Choosing a type replaces the password dialog with a no-password one, and count checks
        // that only one such dialog is in the fragment manager.
        DialogFragment pay = waitForDialog(activity, "noPwdPayDialog");
        assertEquals(1, count(activity, "noPwdPayDialog"));
        Host.tap(pay.getView().findViewById(R.id.btn_pay_no_pwd));
        Host.waitFor(() -> "支付宝暂不可用，请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()));

        // The pay type is changed again from the no-password dialog itself.
        Host.tap(pay.getView().findViewById(R.id.layout_pay_change));
        choose(activity, "微信支付");
        DialogFragment wx = waitForDialog(activity, "noPwdPayDialog");
        Host.tap(wx.getView().findViewById(R.id.btn_pay_no_pwd));
        Host.waitFor(() -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the refused payment nor the cancelled one took anything from the 20.00.
        assertEquals("20.00", balance(token));
        assertFalse(activity.isFinishing());

        // the bound card: recharge-request, the SMS code, recharge-verify, then the send
        Host.tap(wx.getView().findViewById(R.id.layout_pay_change));
        // A bound card row is matched by part of its text, and choosing it starts a recharge
        // request that sends the SMS code.
        choose(activity, "尾号");
        Host.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) pwd.getView().findViewById(R.id.rp_grid_pwd_input)).setText(StandIn.SMS_CODE);
        // The SMS code was typed into the grid input of the password dialog held from the start.
        // After it the recharge is verified and the send completes, which finishes the screen.
        Host.waitFor(activity::isFinishing);
        JSONObject packet = detail(token, shadowOf(activity).getResultIntent().getStringExtra("ID"));
        assertEquals("8.00", packet.optString("Amount"));
        // 20.00 + 8.00 recharged from the card - 8.00 sent = 20.00, so the change is unchanged.
        assertEquals("20.00", balance(token));
    }

    @Test
    public void aScrolledPayTypeListShowsItsUsableRowsAsUsable() {
        String user = Host.newUser();
        String token = login(user);
        // There is no recharge, so the change is 0 and its row is the one shown as unusable.
        setPayPassword(token);
        // Five bound cards add rows below the change row for the scroll to reach.
        for (int i = 0; i < 5; i++) {
            StandIn.bindCard(token);
        }
        RPRedPacketActivity activity = open(user);
        type(activity, R.id.et_money_count, "2");
        type(activity, R.id.et_money_amount, "8");
        tap(activity, R.id.btn_group_put_money);
        Host.tap(waitForDialog(activity, "pwdPayDialog").getView().findViewById(R.id.layout_pay));
        RecyclerView list = waitForDialog(activity, "choosePayDialog").getView().findViewById(R.id.pay_type_list);
        shadowOf(Looper.getMainLooper()).idle();
        // the first row, the empty change, is greyed; the rows scrolled into view are not
        list.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows past position 0 are checked, because the change row is the greyed one.
            if (list.getChildAdapterPosition(row) > 0) {
                assertEquals(activity.getResources().getColor(R.color.rp_text_black),
                        ((TextView) row.findViewById(R.id.tv_pay_type)).getCurrentTextColor());
                assertEquals(View.VISIBLE, row.findViewById(R.id.iv_arrow_icon).getVisibility());
            }
        }
    }

    // ---- helpers

    private static long count(FragmentActivity activity, String tag) {
        // Counts fragments by tag, so a dialog shown twice under the same tag gives a count above
        // 1.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> tag.equals(f.getTag())).count();
    }

    /** Taps the row of the pay-type list that shows this text. */
    private static void choose(FragmentActivity activity, String text) {
        // Only rows currently laid out as children are searched, so the wanted row must be in
        // view. The idle lets the list lay out after the dialog appears.
        DialogFragment dialog = waitForDialog(activity, "choosePayDialog");
        RecyclerView list = dialog.getView().findViewById(R.id.pay_type_list);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_pay_type)).getText().toString().contains(text)) {
                // The row is touched at its centre through the list, as a down and then an up 50
                // ms later. This reaches any touch handling on the list itself, which performClick
                // on the row would go around.
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // When no row matches, the test fails instead of going on silently.
        throw new AssertionError("no pay type " + text);
    }

    /**
     * The tip and the disabled button are checked together, so a tip that shows while the button
     * stays enabled fails.
     */
    private static void assertTip(Activity activity, String tip) {
        assertFalse(activity.findViewById(R.id.btn_group_put_money).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pop_layout).getVisibility());
        assertEquals(tip, ((TextView) activity.findViewById(R.id.tv_popup_msg)).getText().toString());
    }

    /** Sends a one-packet random amount and answers the password dialog's input. */
    private static TextView passwordDialog(RPRedPacketActivity activity, String amount) {
        // A count of 1 makes the amount a single packet.
        type(activity, R.id.et_money_count, "1");
        type(activity, R.id.et_money_amount, amount);
        tap(activity, R.id.btn_group_put_money);
        // Waits for the password dialog, so the user must already have a pay password. The
        // returned grid input submits as soon as a full password is set into it.
        return waitForDialog(activity, "pwdPayDialog").getView().findViewById(R.id.rp_grid_pwd_input);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static void setPayPassword(String token) {
        // The reset takes the SMS code as captcha, and any answer code other than 0000 fails the
        // calling test at once.
        assertEquals("0000", StandIn.post(token, "/api/hongbao/payment/reset-paypwd",
                "Captcha", StandIn.SMS_CODE, "PayPwd", PAY_PWD).optString("code"));
    }

    private static RPUserBean user(String nickname, String id) {
        // Only nickname and id are set, and the other RPUserBean fields keep their defaults.
        RPUserBean bean = new RPUserBean();
        bean.userNickname = nickname;
        bean.userId = id;
        return bean;
    }

    /** Logs the host in; answers the user's token for the stand-in calls. */
    private static String login(String user) {
        Host.login(user);
        // The token is fetched from StandIn only after Host has logged the user in.
        return StandIn.token(user);
    }

    static RPRedPacketActivity open(String user) {
        // chatType is set to 2 and toGroupId to a group id derived from the user. Each test
        // therefore has its own group, and the member listener can check the id it is asked for.
        RedPacketInfo info = new RedPacketInfo();
        info.chatType = 2;
        info.toGroupId = "group-" + user;
        info.groupMemberCount = 5;
        info.fromNickName = "小明";
        info.fromAvatarUrl = "none";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPRedPacketActivity.class);
        intent.putExtra("red_packet_info", info);
        // token_data carries Host's signed data for the user, and the screen then pays from that
        // user's change.
        intent.putExtra("token_data", Host.signData(user));
        // setup() takes the activity through create, start and resume, so its views can be typed
        // into at once.
        return Robolectric.buildActivity(RPRedPacketActivity.class, intent).setup().get();
    }

    /**
     * setText fires the field's TextWatchers at once, so tips and the button's state are updated
     * before the next line runs.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        Host.tap(activity.findViewById(id));
    }

    private static DialogFragment waitForDialog(FragmentActivity activity, String tag) {
        // Polls until a fragment with the tag is present; the cast then throws ClassCastException
        // if that fragment is not a DialogFragment.
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static JSONObject detail(String token, String id) {
        return StandIn.get(token, "/api/hongbao/detail?ID=" + id).optJSONObject("data");
    }

    private static String balance(String token) {
        // The balance comes back as text with two decimals, such as 200.00, and the tests compare
        // it as text.
        return StandIn.get(token, "/api/hongbao/payment/money").optJSONObject("data").optString("Balance");
    }
}
