/*
 * Robolectric tests drive the wallet screen, RPChangeActivity, through recharging the change from
 * a card and withdrawing it to a card, including amount limits, a wrong pay password and a missing
 * card. Each test signs in a new user with Host, seeds balance and pay password through StandIn,
 * and opens the wallet with openWallet, which waits until the buttons are wired. After that, taps
 * go through tap, which moves the main looper past the fast-click guard, and through tapRow for
 * lists that report taps by touch. Dialogs are awaited by fragment tag, and results are checked
 * both on the shown balance and on the balance StandIn reports.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Recharging the change with a card and withdrawing it to the card, from the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawTest {


    /**
     * Starts at 10.00 and recharges 25.50 by card, so the shown balance must reach ￥35.50.
     */
    @Test
    public void aCardRechargeRaisesTheShownBalanceByTheAmount() {
        String user = Host.newUser();
        Host.signIn(user);
        StandIn.recharge(StandIn.token(user), "10.00");
        RPChangeActivity wallet = openWallet(user);
        assertEquals("￥10.00", balance(wallet));

        tap(wallet.findViewById(R.id.tv_change_recharge));
        ((EditText) wallet.findViewById(R.id.et_recharge_amount)).setText("25.50");
        tap(wallet.findViewById(R.id.btn_recharge));
        DialogFragment pay = waitForDialog(wallet, "pwdPayDialog");
        // Waits for the toast saying the code was sent before the pay type is changed.
        Host.waitFor(() -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // the user opens the pay types, which offer the bound card, and picks it
        tap(pay.getView().findViewById(R.id.layout_pay));
        DialogFragment chooser = waitForDialog(wallet, "choosePayDialog");
        RecyclerView payTypes = chooser.getView().findViewById(R.id.pay_type_list);
        Host.waitFor(() -> payTypes.getChildCount() > 0);
        TextView card = payTypes.getChildAt(0).findViewById(R.id.tv_pay_type);
        // The first pay type offered must be the bound card, whose label starts with the bank name
        // and its tail-number prefix.
        assertTrue(card.getText().toString().startsWith("工商银行（尾号"));
        // The pay-type list reports taps through its touch listener, so a touch sequence is
        // dispatched instead of performClick.
        tapRow(payTypes, 0);
        // The chooser must be gone and the pay dialog showing again before the code is typed into
        // it.
        Host.waitFor(() -> !chooser.isAdded() && pay.getDialog().isShowing());

        ((EditText) pay.getView().findViewById(R.id.rp_grid_pwd_input)).setText(StandIn.SMS_CODE);
        Host.waitFor(() -> "￥35.50".equals(balance(wallet)));
        // Once paid, the recharge fragment is removed from the wallet.
        assertNull(wallet.getSupportFragmentManager().findFragmentByTag("tag_change_recharge"));
    }

    /**
     * Tries four bad amounts in turn (zero, over 5000.00, a lone dot, then empty) and checks the
     * toast each one raises.
     */
    @Test
    public void anEmptyZeroMalformedOrTooLargeRechargeAmountAsksNothingOfTheStandIn() {
        String user = Host.newUser();
        Host.signIn(user);
        RPChangeActivity wallet = openWallet(user);
        tap(wallet.findViewById(R.id.tv_change_recharge));
        EditText amount = wallet.findViewById(R.id.et_recharge_amount);
        View pay = wallet.findViewById(R.id.btn_recharge);
        // With no amount typed, the pay button starts disabled.
        assertFalse(pay.isEnabled());

        amount.setText("0");
        tap(pay);
        assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
        amount.setText("5000.01");
        tap(pay);
        assertEquals("单笔充值不能超过5000.00元", ShadowToast.getTextOfLatestToast());
        amount.setText(".");
        tap(pay);
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        amount.setText("");
        tap(pay);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        // Waits 300 ms, then confirms that none of the rejected amounts opened a pay or add-card
        // dialog.
        Host.settle(300);
        assertNull(wallet.getSupportFragmentManager().findFragmentByTag("pwdPayDialog"));
        assertNull(wallet.getSupportFragmentManager().findFragmentByTag("addCardDialog"));
    }

    @Test
    public void aWithdrawalFirstCompletesTheCardsBranchThenLowersTheShownBalance() throws Exception {
        String user = Host.newUser();
        // The wallet starts at 50.00, with pay password 111111 set.
        RPChangeActivity wallet = walletWithCardAndPassword(user, "50.00");
        openWithdraw(wallet);
        ((EditText) wallet.findViewById(R.id.et_withdraw_amount)).setText("20.00");
        ((EditText) wallet.findViewById(R.id.gpv_withdraw_pwd).findViewById(R.id.rp_grid_pwd_input)).setText("111111");

        // the card has no branch yet: a province, a city in it, then the card's bank there
        Host.waitFor(() -> rows(wallet).equals("[北京市, 上海市, 广东省, 浙江省]"));
        // The title confirms the bank-information step opened because the card's branch is still
        // incomplete.
        assertEquals("完善开户行信息", ((TextView) wallet.findViewById(R.id.rp_title_text)).getText().toString());
        // Row 2 of the four provinces is 广东省, row 1 of its cities is 深圳市, and row 0 is the only
        // branch listed there.
        tapRow(wallet.findViewById(R.id.bank_info_list), 2);
        Host.waitFor(() -> rows(wallet).equals("[广州市, 深圳市]"));
        tapRow(wallet.findViewById(R.id.bank_info_list), 1);
        Host.waitFor(() -> rows(wallet).equals("[工商银行深圳分行营业部]"));
        tapRow(wallet.findViewById(R.id.bank_info_list), 0);

        // 50.00 − 20.00 leaves ￥30.00 on screen, and StandIn must agree.
        Host.waitFor(() -> "￥30.00".equals(balance(wallet)));
        assertNull(wallet.getSupportFragmentManager().findFragmentByTag("tag_change_withdraw"));
        assertEquals("30.00", standInBalance(user));
        JSONObject card = StandIn.get(StandIn.token(user), "/api/hongbao/payment/card").getJSONObject("data");
        // The card record now carries the chosen province, city and branch, with IsComplete set to
        // 1.
        assertEquals("广东省 深圳市 工商银行深圳分行营业部 1", card.getString("Province") + " " + card.getString("City")
                + " " + card.getString("BankBranchName") + " " + card.getInt("IsComplete"));

        // the next withdrawal asks nothing more
        openWithdraw(wallet);
        ((EditText) wallet.findViewById(R.id.et_withdraw_amount)).setText("10.00");
        ((EditText) wallet.findViewById(R.id.gpv_withdraw_pwd).findViewById(R.id.rp_grid_pwd_input)).setText("111111");
        // 30.00 − 10.00 gives ￥20.00, and the absent tag_bank_info shows the branch step was
        // skipped.
        Host.waitFor(() -> "￥20.00".equals(balance(wallet)));
        assertNull(wallet.getSupportFragmentManager().findFragmentByTag("tag_bank_info"));
    }

    @Test
    public void anAmountOutsideTheLimitsOrAWrongPasswordDebitsNothing() throws Exception {
        String user = Host.newUser();
        RPChangeActivity wallet = walletWithCardAndPassword(user, "50.00");
        String token = StandIn.token(user);
        String cardId = StandIn.get(token, "/api/hongbao/payment/card").getJSONObject("data").getString("CardId");
        // Completing the card's branch beforehand means each attempt reaches the amount and
        // password checks directly, with no bank-information step in between.
        StandIn.post(token, "/api/hongbao/payment/update-card-info", "CardId", cardId, "Province", "北京市",
                "City", "北京市", "BankBranchName", "工商银行北京分行营业部", "BankBranchCode", "10211000001");
        openWithdraw(wallet);
        EditText amount = wallet.findViewById(R.id.et_withdraw_amount);
        EditText pwd = wallet.findViewById(R.id.gpv_withdraw_pwd).findViewById(R.id.rp_grid_pwd_input);

        amount.setText("0.50");
        pwd.setText("111111");
        // The minimum check fires as the password is filled: 0.50 is below 1.00.
        assertEquals("单笔提现不能低于1.00元", ShadowToast.getTextOfLatestToast());
        amount.setText("5000.01");
        pwd.setText("111111");
        assertEquals("单笔提现不能超过5000.00元", ShadowToast.getTextOfLatestToast());
        amount.setText("20.00");
        pwd.setText("222222");
        // A wrong password raises the tips dialog, which reports the number of tries left.
        DialogFragment tips = waitForDialog(wallet, "tipsDialog");
        assertEquals("支付密码错误，还可以再试4次",
                ((TextView) tips.getView().findViewById(R.id.tv_msg)).getText().toString());

        assertEquals("50.00", standInBalance(user));
        assertEquals("￥50.00", balance(wallet));
        // The withdraw form stays on screen after the failures.
        assertTrue(wallet.findViewById(R.id.et_withdraw_amount).isShown());
    }

    /**
     * With no bound card, withdrawing shows a hint, and its OK button starts RPBankCardActivity.
     */
    @Test
    public void withdrawWithNoCardAsksToBindOneFirst() {
        String user = Host.newUser();
        Host.signIn(user);
        RPChangeActivity wallet = openWallet(user);
        tap(wallet.findViewById(R.id.tv_change_withdraw));
        DialogFragment hint = waitForDialog(wallet, "HintMessageDialog");
        assertEquals("提现前请先绑定银行卡并设置支付密码",
                ((TextView) hint.getView().findViewById(R.id.tv_msg)).getText().toString());
        tap(hint.getView().findViewById(R.id.btn_ok));

        Intent started = shadowOf(wallet).getNextStartedActivity();
        assertEquals(RPBankCardActivity.class.getName(), started.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing bind_from_tag fails this check instead of
        // passing.
        assertEquals(9, started.getIntExtra("bind_from_tag", 0));
    }

    // ---- helpers

    private static RPChangeActivity walletWithCardAndPassword(String user, String balance) {
        // Signs in, recharges the given balance and sets pay password 111111 using the SMS code,
        // then opens the wallet and checks that it shows that balance.
        Host.signIn(user);
        String token = StandIn.token(user);
        StandIn.recharge(token, balance);
        StandIn.post(token, "/api/hongbao/payment/reset-paypwd", "Captcha", StandIn.SMS_CODE, "PayPwd", "111111");
        RPChangeActivity wallet = openWallet(user);
        assertEquals("￥" + balance, balance(wallet));
        return wallet;
    }

    private static void openWithdraw(RPChangeActivity wallet) {
        // Waits for the withdraw fragment, then checks that it names the card whose label starts
        // with the bank name.
        tap(wallet.findViewById(R.id.tv_change_withdraw));
        Host.waitFor(() -> wallet.getSupportFragmentManager().findFragmentByTag("tag_change_withdraw") != null);
        assertTrue(((TextView) wallet.findViewById(R.id.tv_withdraw_card)).getText().toString()
                .startsWith("工商银行（尾号"));
    }

    /**
     * Opens the wallet of the signed-in user, waiting until its balance has come.
     */
    private static RPChangeActivity openWallet(String user) {
        // The red_packet_info extra carries only the sender's name and avatar.
        RedPacketInfo info = new RedPacketInfo();
        info.fromNickName = "小明";
        info.fromAvatarUrl = "none";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPChangeActivity.class);
        intent.putExtra("red_packet_info", info);
        intent.putExtra("token_data", Host.signData(user));
        RPChangeActivity wallet = Robolectric.buildActivity(RPChangeActivity.class, intent).setup().get();
        // its buttons are wired once the balance has come
        Host.waitFor(() -> wallet.findViewById(R.id.tv_change_withdraw).hasOnClickListeners());
        return wallet;
    }

    /**
     * Returns the shown text including the ￥ sign, e.g. "￥35.50", which is why callers compare
     * against prefixed strings.
     */
    private static String balance(RPChangeActivity wallet) {
        return ((TextView) wallet.findViewById(R.id.tv_change_balance)).getText().toString();
    }

    private static String standInBalance(String user) throws Exception {
        // getJSONObject and getString throw if a field is missing, so a changed response fails
        // loudly; this is why the method declares Exception.
        return StandIn.get(StandIn.token(user), "/api/hongbao/payment/money").getJSONObject("data").getString("Balance");
    }

    private static DialogFragment waitForDialog(RPChangeActivity wallet, String tag) {
        // Polls the fragment manager until a fragment with this tag is present, then returns it as
        // a DialogFragment.
        Host.waitFor(() -> wallet.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A tap after the fast-click guard's interval.
     */
    private static void tap(View view) {
        // Moves the paused main looper's clock forward 600 ms so a tap right after the previous
        // one is not dropped by the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick returns true only when a click listener handled the tap, so a view that is
        // not yet wired fails here.
        assertTrue(view.performClick());
        // Runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows the bank-information screen lists. */
    private static String rows(RPChangeActivity wallet) {
        RecyclerView list = wallet.findViewById(R.id.bank_info_list);
        List<String> rows = new ArrayList<>();
        // The list is null while the bank-information screen is not shown, and the result is then
        // "[]"; otherwise it reads like "[广州市, 深圳市]".
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
        }
        return rows.toString();
    }

    /**
     * A finger's tap on a row of a list that reports taps through its touch listener.
     */
    private static void tapRow(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Aims at the row's centre, using the row's position inside the list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a short tap that the list's touch
        // listener can map to this row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the main looper run the work the tap posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
