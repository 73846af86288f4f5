/*
 * Robolectric tests drive the random single-packet dialog and the transfer screen for freshly made
 * users whose accounts are seeded and read back through StandIn. Each test logs a user in with
 * Host, builds the screen in a Robolectric activity, taps views through Host and waits for dialogs
 * by their fragment tags. It then checks both what the screen reports (the pay callback, the
 * result intent, the enabled state) and what StandIn.get returns for the account. The order is
 * required: log in and recharge before opening a screen, and reset the pay password before any
 * password payment.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPRedTransferActivity;
import com.ralnebex.redpacketui.ui.fragment.RandomPacketDialog;
import com.ralnebex.redpacketui.ui.fragment.TransferFragment;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat app shows the random single packet and starts the transfer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomTransferTest {

    /**
     * Sends two random packets from a 20.00 change balance, first with no pay password and then
     * with one, collecting each paid RedPacketInfo in the same list.
     */
    @Test
    public void randomPacketPaidFromChangeReachesThePayCallback() {
        String user = Host.newUser();
        Host.login(user);
        String token = StandIn.token(user);
        StandIn.recharge(token, "20.00");
        String receiver = Host.newUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<RedPacketInfo> paid = new ArrayList<>();
        RandomPacketDialog dialog = RandomPacketDialog.newInstance(single(receiver), Host.signData(user));
        RPValueCallback<RedPacketInfo> payCallback = new RPValueCallback<RedPacketInfo>() {
            @Override
            public void onSuccess(RedPacketInfo info) {
                paid.add(info);
            }

            @Override
            public void onError(String code, String message) {
                // Any payment error fails the test here rather than leaving waitFor to time out
                // silently.
                throw new AssertionError(code + " " + message);
            }
        };
        dialog.setPayCallback(payCallback);
        dialog.show(host.getSupportFragmentManager(), "random");
        // Reads the amount and greeting only once the view exists and the send button is visible.
        Host.waitFor(() -> dialog.getView() != null
                && dialog.getView().findViewById(R.id.btn_random).getVisibility() == View.VISIBLE);

        // the presets come from the settings' ConstGreetings, amount and greeting together
        TextView amount = dialog.getView().findViewById(R.id.tv_random_amount);
        TextView greeting = dialog.getView().findViewById(R.id.tv_random_greeting);
        assertEquals("￥6.66 六六大顺", amount.getText() + " " + greeting.getText());
        Host.tap(dialog.getView().findViewById(R.id.tv_random_switch));
        String shown = amount.getText() + " " + greeting.getText();
        // A switch may land on either preset, so both pairs are accepted, and shown keeps
        // whichever is displayed for the checks after payment.
        assertTrue(shown, shown.equals("￥6.66 六六大顺") || shown.equals("￥8.88 恭喜发财"));

        Host.tap(dialog.getView().findViewById(R.id.btn_random));
        // No pay password has been set for this user yet, so the test expects the dialog tagged
        // noPwdPayDialog.
        Host.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("noPwdPayDialog") != null);
        DialogFragment pay = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("noPwdPayDialog");
        Host.tap(pay.getView().findViewById(R.id.btn_pay_no_pwd));
        Host.waitFor(() -> !paid.isEmpty());

        RedPacketInfo sent = paid.get(0);
        // The paid info must match the text that was on screen, e.g. "￥8.88 恭喜发财" when the switch
        // chose the second preset.
        assertEquals(shown, "￥" + sent.redPacketAmount + " " + sent.redPacketGreeting);
        // Fetches the packet's detail by its id, so amount, message and type are checked against
        // what StandIn stored and not only against the callback.
        JSONObject packet = StandIn.get(token, "/api/hongbao/detail?ID=" + sent.redPacketId).optJSONObject("data");
        assertEquals("const", packet.optString("Type"));
        assertEquals(sent.redPacketAmount, packet.optString("Amount"));
        assertEquals(sent.redPacketGreeting, packet.optString("Message"));
        assertFalse(dialog.isAdded());

        // paid with the pay password, the dialog closes too, so no second tap can send again
        StandIn.post(token, "/api/hongbao/payment/reset-paypwd", "Captcha", StandIn.SMS_CODE, "PayPwd", "135790");
        // A fresh dialog reuses payCallback, so a second successful payment grows paid to two
        // entries.
        RandomPacketDialog withPwd = RandomPacketDialog.newInstance(single(receiver), Host.signData(user));
        withPwd.setPayCallback(payCallback);
        withPwd.show(host.getSupportFragmentManager(), "random");
        Host.waitFor(() -> withPwd.getView() != null
                && withPwd.getView().findViewById(R.id.btn_random).getVisibility() == View.VISIBLE);
        Host.tap(withPwd.getView().findViewById(R.id.btn_random));
        // With a pay password now set, the payment goes through the dialog tagged pwdPayDialog
        // instead.
        Host.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("pwdPayDialog") != null);
        DialogFragment pwd = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
        ((TextView) pwd.getView().findViewById(R.id.rp_grid_pwd_input)).setText("135790");
        Host.waitFor(() -> paid.size() == 2);
        assertFalse(withPwd.isAdded());
    }

    /**
     * Tapping the normal-packet link must call the random callback exactly once and then close the
     * dialog.
     */
    @Test
    public void normalPacketLinkHandsOverToTheHost() {
        String user = Host.newUser();
        Host.login(user);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        final int[] switched = {0};
        RandomPacketDialog dialog = RandomPacketDialog.newInstance(single(Host.newUser()), Host.signData(user));
        dialog.setRandomCallback(() -> switched[0]++);
        dialog.show(host.getSupportFragmentManager(), "random");
        Host.waitFor(() -> dialog.getView() != null);

        Host.tap(dialog.getView().findViewById(R.id.tv_random_packet));
        assertEquals(1, switched[0]);
        Host.waitFor(() -> !dialog.isAdded());
    }

    @Test
    public void transferMovesTheAmountAndReturnsItsExtras() {
        String user = Host.newUser();
        Host.login(user);
        String token = StandIn.token(user);
        StandIn.recharge(token, "50.00");
        // Code "0000" confirms the password reset took effect, which the password dialog later
        // depends on.
        assertEquals("0000", StandIn.post(token, "/api/hongbao/payment/reset-paypwd",
                "Captcha", StandIn.SMS_CODE, "PayPwd", "135790").optString("code"));
        String receiver = Host.newUser();
        RPRedTransferActivity activity = openTransfer(user, receiver);

        ((TextView) activity.findViewById(R.id.et_transfer_money)).setText("12.5");
        assertTrue(activity.findViewById(R.id.btn_transfer_money).isEnabled());
        Host.tap(activity.findViewById(R.id.btn_transfer_money));
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("pwdPayDialog") != null);
        DialogFragment pwd = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pwdPayDialog");
        ((TextView) pwd.getView().findViewById(R.id.rp_grid_pwd_input)).setText("135790");
        // The screen finishes after paying, and only then are the result code and extras set.
        Host.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The transfer time must have the form yyyy-MM-dd HH:mm:ss.
        assertTrue(result.getStringExtra("money_transfer_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The amount comes back exactly as typed ("12.5"), while StandIn reports balances with two
        // decimals: 50.00 − 12.5 = 37.50 for the sender and 12.50 for the receiver, who was never
        // recharged.
        assertEquals("12.5", result.getStringExtra("money_transfer_amount"));
        assertEquals(receiver, result.getStringExtra("money_transfer_receiver_id"));
        assertEquals("37.50", balance(token));
        assertEquals("12.50", balance(StandIn.token(receiver)));
    }

    /**
     * 2000 is still allowed and 2000.01 is not; crossing the limit disables the button and shows a
     * popup tip.
     */
    @Test
    public void transferOverTheLimitShowsItsTipAndKeepsTheButtonDisabled() {
        String user = Host.newUser();
        Host.login(user);
        RPRedTransferActivity activity = openTransfer(user, Host.newUser());
        TextView amount = activity.findViewById(R.id.et_transfer_money);
        View button = activity.findViewById(R.id.btn_transfer_money);

        // the settings' TransMaxMoney is 2000
        amount.setText("2000");
        assertTrue(button.isEnabled());
        amount.setText("2000.01");
        assertFalse(button.isEnabled());
        // The tip is found as the latest popup window the application's shadow recorded.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("单笔转账不能超过2000元",
                ((TextView) tip.getContentView().findViewById(R.id.tv_transfer_msg)).getText().toString());
    }

    /**
     * After an activity recreate, counting TransferFragment instances catches a form that was
     * added a second time.
     */
    @Test
    public void aRecreatedTransferScreenKeepsItsOneForm() {
        String user = Host.newUser();
        Host.login(user);
        ActivityController<RPRedTransferActivity> screen = transferScreen(user, Host.newUser()).setup();
        screen.recreate();
        int forms = 0;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            forms += fragment instanceof TransferFragment ? 1 : 0;
        }
        assertEquals(1, forms);
    }

    // ---- helpers

    /** A single-chat packet to this receiver, as the chat screen fills it. */
    private static RedPacketInfo single(String receiver) {
        // chatType 1 together with toUserId fills a single-chat packet; the names and avatar are
        // fixed, and only the receiver varies.
        RedPacketInfo info = new RedPacketInfo();
        info.chatType = 1;
        info.toUserId = receiver;
        info.toNickName = "小红";
        info.fromNickName = "小明";
        info.fromAvatarUrl = "none";
        return info;
    }

    private static RPRedTransferActivity openTransfer(String user, String receiver) {
        // setup() runs the activity through create, start and resume before returning it.
        return transferScreen(user, receiver).setup().get();
    }

    /**
     * Returns the controller without setup so that a test can drive the lifecycle itself, as the
     * recreate test does.
     */
    private static ActivityController<RPRedTransferActivity> transferScreen(String user, String receiver) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPRedTransferActivity.class);
        intent.putExtra("transfer_packet_info", single(receiver));
        intent.putExtra("token_data", Host.signData(user));
        return Robolectric.buildActivity(RPRedTransferActivity.class, intent);
    }

    private static String balance(String token) {
        // Reads the Balance field of the money endpoint's data object as StandIn formats it, e.g.
        // "37.50".
        return StandIn.get(token, "/api/hongbao/payment/money").optJSONObject("data").optString("Balance");
    }
}
