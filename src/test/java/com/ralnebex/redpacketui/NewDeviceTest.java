/*
 * Exercises the SDK's device check on payment. payingUser prepares a funded user through StandIn's
 * API and makes a first 1.00 payment there. payFromThisDevice then signs the same user in through
 * RedPacket.initRPToken and starts a 2.00 send on RPRedPacketActivity, typing the pay password.
 * What follows depends on the user: a verified user gets the SMS dialog, and after a wrong code
 * and then the right one the payment completes; an unverified user gets a tip that leads to
 * RPBankCardActivity, and a transfer by an unverified user without a password meets the same
 * refusal. Balances read from StandIn show which attempts were debited.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedTransferActivity;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A payment from a device the stand-in has not seen for the user (101): the SDK asks for a
 * device-change SMS, whose code confirms the device, and the payment goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceTest {

    @Test
    public void aPaymentFromANewDeviceGoesOnAfterTheSmsCode() throws Exception {
        String user = Host.newUser();
        // Verified here means a card was bound, and 112233 is the password that payFromThisDevice
        // later types.
        String token = payingUser(user, true, "112233");
        RPRedPacketActivity activity = payFromThisDevice(user);
        FragmentManager fm = activity.getSupportFragmentManager();

        // 101: the SDK asks for the SMS, and the dialog takes the code
        Host.waitFor(() -> fm.findFragmentByTag("SmsDialog") != null);
        DialogFragment sms = (DialogFragment) fm.findFragmentByTag("SmsDialog");
        EditText code = sms.getDialog().findViewById(R.id.et_sms_code);
        // A wrong code first, which must bring up the error tip while the SMS dialog stays usable
        // for a second try.
        code.setText("000000");
        sms.getDialog().findViewById(R.id.btn_sms_confirm).performClick();
        Host.waitFor(() -> fm.findFragmentByTag("tipsDialog") != null);
        DialogFragment tips = (DialogFragment) fm.findFragmentByTag("tipsDialog");
        assertEquals("验证码错误", ((TextView) tips.getDialog().findViewById(R.id.tv_msg)).getText().toString());
        // The tip is closed before the right code is entered in the same SMS dialog.
        tips.getDialog().findViewById(R.id.btn_ok).performClick();
        code.setText(StandIn.SMS_CODE);
        sms.getDialog().findViewById(R.id.btn_sms_confirm).performClick();

        // The screen finishing shows that the payment went on after the code, with a packet id in
        // the result.
        Host.waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra("ID").length() > 0);
        // 50.00 - 1.00 from payingUser - 2.00 now = 47.00.
        assertEquals("47.00", balance(token));
    }

    @Test
    public void aUserNotYetVerifiedIsSentToVerifyByBindingACard() throws Exception {
        String user = Host.newUser();
        // Not verified, so no card is bound before the recharge.
        String token = payingUser(user, false, "112233");
        RPRedPacketActivity activity = payFromThisDevice(user);
        FragmentManager fm = activity.getSupportFragmentManager();

        // 1025 to the SMS request: the tip leads to binding a card to verify the identity
        Host.waitFor(() -> fm.findFragmentByTag("tipsDialog") != null);
        DialogFragment tips = (DialogFragment) fm.findFragmentByTag("tipsDialog");
        assertEquals("请先完成实名认证", ((TextView) tips.getDialog().findViewById(R.id.tv_msg)).getText().toString());
        tips.getDialog().findViewById(R.id.btn_ok).performClick();
        // The tip's button starts the card binding screen, whose intent must carry bind_from_tag
        // 6.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RPBankCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("bind_from_tag", 0));
        // Only the 1.00 from payingUser was taken: 50.00 - 1.00 = 49.00.
        assertEquals("49.00", balance(token));

        // a transfer without a pay password meets the same refusal, and the transfer screen shows it
        String other = Host.newUser();
        // null sets no pay password, so the first payment goes out with an empty PayPwd and the
        // transfer below offers the no-password dialog.
        String otherToken = payingUser(other, false, null);
        // The transfer screen is built only after this sign-in, in the same way payFromThisDevice
        // signs in before its screen.
        signInOnThisDevice(other);
        RedPacketInfo receiver = new RedPacketInfo();
        // Only the receiver's id is set on the transfer info.
        receiver.toUserId = Host.newUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPRedTransferActivity.class);
        intent.putExtra("transfer_packet_info", receiver);
        intent.putExtra("token_data", Host.signData(other));
        RPRedTransferActivity transfer = Robolectric.buildActivity(RPRedTransferActivity.class, intent).setup().get();
        FragmentManager tfm = transfer.getSupportFragmentManager();
        ((EditText) transfer.findViewById(R.id.et_transfer_money)).setText("1.00");
        Host.tap(transfer.findViewById(R.id.btn_transfer_money));
        Host.waitFor(() -> tfm.findFragmentByTag("noPwdPayDialog") != null);
        Host.tap(((DialogFragment) tfm.findFragmentByTag("noPwdPayDialog")).getView().findViewById(R.id.btn_pay_no_pwd));
        Host.waitFor(() -> tfm.findFragmentByTag("tipsDialog") != null);
        DialogFragment refused = (DialogFragment) tfm.findFragmentByTag("tipsDialog");
        assertEquals("请先完成实名认证", ((TextView) refused.getDialog().findViewById(R.id.tv_msg)).getText().toString());
        // The refused transfer took nothing, and the balance stays at 50.00 - 1.00 = 49.00.
        assertEquals("49.00", balance(otherToken));
    }

    /**
     * A user with 50.00 in change, this pay password (null for none) and a card (bound through the
     * bind flow when verified, else by the recharge), who has paid 1.00 from the stand-in's own
     * device, which the stand-in therefore trusts. Answers the user's token.
     */
    private static String payingUser(String user, boolean verified, String payPwd) throws Exception {
        // The user is signed in with Host before its token is fetched from StandIn.
        Host.signIn(user);
        String token = StandIn.token(user);
        if (verified) {
            StandIn.bindCard(token);
        }
        StandIn.recharge(token, "50.00");
        // Without a password the reset call is skipped, so the user keeps none.
        if (payPwd != null) {
            StandIn.post(token, "/api/hongbao/payment/reset-paypwd", "Captcha", StandIn.SMS_CODE, "PayPwd", payPwd);
        }
        // A packet id is generated first and then sent with the 1.00. getJSONObject and getString
        // throw JSONException if the answer lacks these fields, hence the throws clause.
        String id = StandIn.post(token, "/api/hongbao/generate-id").getJSONObject("data").getString("ID");
        JSONObject first = StandIn.post(token, "/api/hongbao/send", "ID", id, "Amount", "1.00", "Message", "hi",
                "PayPwd", payPwd == null ? "" : payPwd, "GroupId", "group1", "Count", "1", "Type", "avg");
        // The 1.00 must be accepted, because the later balance checks count it: 50.00 becomes
        // 49.00.
        assertEquals("0000", first.getString("code"));
        return token;
    }

    /**
     * Signs the user in on this device as the host does, and pays a random group packet of 2.00
     * in 2 from the change with the pay password.
     */
    private static RPRedPacketActivity payFromThisDevice(String user) throws Exception {
        // Sign-in completes before the screen is built.
        signInOnThisDevice(user);
        RedPacketInfo info = new RedPacketInfo();
        // The group id matches the one payingUser sent its first packet to.
        info.toGroupId = "group1";
        info.groupMemberCount = 5;
        info.fromNickName = "小明";
        info.fromAvatarUrl = "none";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPRedPacketActivity.class);
        intent.putExtra("red_packet_info", info);
        intent.putExtra("token_data", Host.signData(user));
        RPRedPacketActivity activity = Robolectric.buildActivity(RPRedPacketActivity.class, intent).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        ((EditText) activity.findViewById(R.id.et_money_count)).setText("2");
        ((EditText) activity.findViewById(R.id.et_money_amount)).setText("2.00");
        Host.tap(activity.findViewById(R.id.btn_group_put_money));
        Host.waitFor(() -> fm.findFragmentByTag("pwdPayDialog") != null);
        // The typed password is always 112233, so the user must have been prepared with that
        // password for the payment to go on.
        DialogFragment pay = (DialogFragment) fm.findFragmentByTag("pwdPayDialog");
        ((EditText) pay.getDialog().findViewById(R.id.rp_grid_pwd_input)).setText("112233");
        return activity;
    }

    /** Gets the user's token on this device as the host does. */
    private static void signInOnThisDevice(String user) {
        // An AtomicBoolean carries the callback's success to Host.waitFor. onSettingSuccess and
        // onError leave it false, so only a token success ends the wait.
        AtomicBoolean signedIn = new AtomicBoolean();
        RedPacket.getInstance().initRPToken(Host.signData(user), new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                signedIn.set(true);
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        Host.waitFor(signedIn::get);
    }

    private static String balance(String token) throws Exception {
        // getJSONObject and getString throw JSONException on a missing field, so a bad answer
        // fails at once.
        return StandIn.get(token, "/api/hongbao/payment/money").getJSONObject("data").getString("Balance");
    }

}
