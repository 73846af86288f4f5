/*
 * Drives RPChangeActivity and RPBankCardActivity under Robolectric the way a user would, then
 * reads the outcome back from StandIn's card and withdrawal endpoints. Each test signs in a new
 * user and opens the wallet with openWallet. It then moves through the card form with the helpers
 * at the end: typeCardNumber, fillHolder, enterSmsCode and tipMessage wait on the main looper for
 * each screen change, and tap advances the clock before every click. Started activities are not
 * launched, so each test builds the next screen from the intent the wallet started.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Binding a card, the wallet's card list and the forgotten pay password, through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /**
     * Nineteen digits, so the field shows four groups of four plus three, and its last four, 0123,
     * are the suffix the list and StandIn show.
     */
    private static final String CARD = "6222021234567890123";
    /**
     * Differs from the number the check-digit test rejects only in its last character.
     */
    private static final String ID_NO = "110101199001011237";


    @Test
    public void bindingACardPutsItInTheStandInAndTheList() throws Exception {
        String user = Host.newUser();
        Host.signIn(user);
        RPChangeActivity wallet = openWallet(user);
        tap(wallet.findViewById(R.id.tv_my_bankcard));
        // A new user has no cards, so the list shows its empty view with the add button.
        Host.waitFor(() -> wallet.findViewById(R.id.layout_empty_view).isShown());
        tap(wallet.findViewById(R.id.btn_add_card));
        // Started for a result; the list only shows the new card after receiveResult below hands
        // that result back.
        Intent started = shadowOf(wallet).getNextStartedActivityForResult().intent;
        // The tag the add button passes; the other tests start the form with the same value by
        // hand.
        assertEquals(5, started.getIntExtra("bind_from_tag", 0));

        RPBankCardActivity bind = Robolectric.buildActivity(RPBankCardActivity.class, started).setup().get();
        fillCardForm(bind, CARD);
        // The card number is grouped in fours, and the phone after the third and seventh digit,
        // matching PhoneNumberWatcher's grouping.
        assertEquals("6222 0212 3456 7890 123", text(bind, R.id.ed_bankcard_number));
        assertEquals("138 0013 8000", text(bind, R.id.ed_phone_number));
        tap(bind.findViewById(R.id.bind_bankcard_next_step));
        enterSmsCode(bind, StandIn.SMS_CODE);
        Host.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        JSONArray cards = StandIn.get(StandIn.token(user), "/api/hongbao/payment/cards")
                .getJSONObject("data").getJSONArray("Cards");
        assertEquals(1, cards.length());
        assertEquals("0123", cards.getJSONObject(0).getString("Suffix"));
        // Robolectric does not deliver results between built activities, so the bind screen's
        // result is handed to the wallet here.
        shadowOf(wallet).receiveResult(started, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        RecyclerView list = wallet.findViewById(R.id.bankcard_list);
        Host.waitFor(() -> list.getChildCount() == 1);
        assertEquals("工商银行", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bank_name)).getText().toString());
        // All but the last four digits are masked in the list row.
        assertEquals("**** **** **** 0123",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_bankcard_no)).getText().toString());
    }

    @Test
    public void removingACardTakesItOutOfTheStandInAndTheList() throws Exception {
        String user = Host.newUser();
        Host.signIn(user);
        // The list below waits for one row, so this recharge is expected to leave the new user one
        // bound card.
        StandIn.recharge(StandIn.token(user), "1.00");
        RPChangeActivity wallet = openWallet(user);
        tap(wallet.findViewById(R.id.tv_my_bankcard));
        RecyclerView list = wallet.findViewById(R.id.bankcard_list);
        Host.waitFor(() -> list.getChildCount() == 1);
        // Tapping the card reveals its delete button, which the next line waits for.
        tap(list.getChildAt(0).findViewById(R.id.roundCard));
        Host.waitFor(() -> list.getChildAt(0).findViewById(R.id.btn_delete_card).isShown());
        tap(list.getChildAt(0).findViewById(R.id.btn_delete_card));
        // Deleting asks for confirmation in a HintMessageDialog, and its OK button sends the
        // removal.
        tap(dialog(wallet, "HintMessageDialog").getView().findViewById(R.id.btn_ok));

        Host.waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, StandIn.get(StandIn.token(user), "/api/hongbao/payment/cards")
                .getJSONObject("data").getJSONArray("Cards").length());
    }

    @Test
    public void anUnknownBankOrAWrongSmsCodeShowsTheStandInsMessageAndBindsNothing() throws Exception {
        String user = Host.newUser();
        Host.signIn(user);
        openWallet(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 5);
        RPBankCardActivity bind = Robolectric.buildActivity(RPBankCardActivity.class, intent).setup().get();

        EditText cardNumber = bind.findViewById(R.id.ed_bankcard_number);
        cardNumber.requestFocus();
        // An unknown card prefix puts StandIn's message in the bank line instead of a bank name.
        assertEquals("暂不支持该银行卡", typeCardNumber(bind, "9999991234567890"));
        // the user leaves the number, which shows the rest of the form
        cardNumber.clearFocus();
        fillHolder(bind);
        tap(bind.findViewById(R.id.bind_bankcard_next_step));
        // Next step still sends the request, and the refusal comes back in the tips dialog.
        assertEquals("暂不支持该银行卡", tipMessage(bind));

        // Clearing the field lets typeCardNumber type the good number from its start.
        cardNumber.setText("");
        assertEquals("工商银行", typeCardNumber(bind, CARD));
        tap(bind.findViewById(R.id.bind_bankcard_next_step));
        // A code other than StandIn.SMS_CODE, so the bind request is refused.
        enterSmsCode(bind, "654321");
        assertEquals("验证码错误", tipMessage(bind));

        // Neither refusal left a card bound on the account.
        assertEquals(0, StandIn.get(StandIn.token(user), "/api/hongbao/payment/cards")
                .getJSONObject("data").getJSONArray("Cards").length());
    }

    @Test
    public void aWrongIdCheckDigitOrPhoneIsRefusedBeforeAnythingIsSent() {
        String user = Host.newUser();
        Host.signIn(user);
        openWallet(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 5);
        RPBankCardActivity bind = Robolectric.buildActivity(RPBankCardActivity.class, intent).setup().get();
        fillCardForm(bind, CARD);
        EditText idNo = bind.findViewById(R.id.ed_id_card_number);
        idNo.setText("110101199001011234");
        tap(bind.findViewById(R.id.bind_bankcard_next_step));
        // The ID number with only its last character changed is refused with a toast.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        idNo.setText(ID_NO);
        ((EditText) bind.findViewById(R.id.ed_phone_number)).setText("23800138000");
        tap(bind.findViewById(R.id.bind_bankcard_next_step));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        Host.settle(300);
        // After 300 ms the SMS dialog has still not been added, so neither refusal started the SMS
        // step.
        assertNull(bind.getSupportFragmentManager().findFragmentByTag("phone_captcha"));
    }

    @Test
    public void aResetPayPasswordIsTheOneTheNextPaymentAccepts() throws Exception {
        String user = Host.newUser();
        Host.signIn(user);
        String token = StandIn.token(user);
        // Recharging through this card gives the user a bound card, and the next line sets
        // "111111" as the pay password directly on StandIn.
        StandIn.recharge(token, "50.00", "6222029876543210987");
        StandIn.post(token, "/api/hongbao/payment/reset-paypwd", "Captcha", StandIn.SMS_CODE, "PayPwd", "111111");
        RPChangeActivity wallet = openWallet(user);
        tap(wallet.findViewById(R.id.tv_forget_pay_pwd));
        Intent started = shadowOf(wallet).getNextStartedActivity();
        // Started without a result, with tag 4 instead of the add button's 5.
        assertEquals(4, started.getIntExtra("bind_from_tag", 0));

        RPBankCardActivity bind = Robolectric.buildActivity(RPBankCardActivity.class, started).setup().get();
        // the stand-in knows the holder from the first card, so only card and phone are asked;
        // the user's own card is the one given
        TextView holder = bind.findViewById(R.id.ed_card_holder);
        Host.waitFor(holder::isShown);
        assertEquals("测试用户", holder.getText().toString());
        typeCardNumber(bind, "6222029876543210987");
        ((EditText) bind.findViewById(R.id.ed_phone_number)).setText("13800138000");
        tap(bind.findViewById(R.id.bind_bankcard_next_step));
        enterSmsCode(bind, StandIn.SMS_CODE);
        Host.waitFor(() -> bind.getSupportFragmentManager().findFragmentByTag("set_pay_password") != null);
        EditText pwd = bind.findViewById(R.id.gpv_set_pay_pwd).findViewById(R.id.rp_grid_pwd_input);
        pwd.setText("222222");
        // The first six digits clear the field for the repeat entry; the second matching entry
        // completes the reset.
        Host.waitFor(() -> pwd.length() == 0);
        pwd.setText("222222");
        Host.waitFor(bind::isFinishing);

        JSONArray cards = StandIn.get(token, "/api/hongbao/payment/cards").getJSONObject("data").getJSONArray("Cards");
        assertEquals(1, cards.length());
        String cardId = cards.getJSONObject(0).getString("CardId");
        // The old password answers "3003" and the new one "0000", the code the token test expects
        // from a valid request, so the reset changed the password StandIn checks.
        assertEquals("3003", StandIn.post(token, "/api/hongbao/payment/withdraw",
                "Amount", "10.00", "CardId", cardId, "PayPwd", "111111").getString("code"));
        assertEquals("0000", StandIn.post(token, "/api/hongbao/payment/withdraw",
                "Amount", "10.00", "CardId", cardId, "PayPwd", "222222").getString("code"));
    }

    // ---- helpers

    /**
     * Opens the wallet of the signed-in user, waiting until its balance has come.
     */
    private static RPChangeActivity openWallet(String user) {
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
     * Types the card number as a user does, the bank's prefix first, then name, ID number and
     * phone, which the form shows once the number is complete.
     */
    private static void fillCardForm(FragmentActivity bind, String cardNo) {
        assertEquals("工商银行", typeCardNumber(bind, cardNo));
        fillHolder(bind);
    }

    /**
     * Types the prefix, waits for the bank line, types the rest; answers the bank line.
     */
    private static String typeCardNumber(FragmentActivity bind, String cardNo) {
        EditText cardNumber = bind.findViewById(R.id.ed_bankcard_number);
        TextView bankName = bind.findViewById(R.id.tv_bank_name);
        // Six digits first, so the bank is looked up from the prefix before the rest is typed.
        cardNumber.setText(cardNo.substring(0, 6));
        Host.waitFor(() -> bankName.isShown() && bankName.length() > 0);
        cardNumber.append(cardNo.substring(6));
        // Runs the tasks queued by typing the rest, so the bank line read next reflects the whole
        // number.
        Host.settle(0);
        // Returns the bank name or, for an unknown prefix, the error message shown on the same
        // line.
        return bankName.getText().toString();
    }

    private static void fillHolder(FragmentActivity bind) {
        EditText realName = bind.findViewById(R.id.ed_real_name);
        // The name field only appears once the card number is complete, so this checks the form
        // has opened.
        assertTrue(realName.isShown());
        realName.setText("张三");
        ((EditText) bind.findViewById(R.id.ed_id_card_number)).setText(ID_NO);
        ((EditText) bind.findViewById(R.id.ed_phone_number)).setText("13800138000");
        // With every field filled, the next-step button must be enabled.
        assertTrue(bind.findViewById(R.id.bind_bankcard_next_step).isEnabled());
    }

    private static void enterSmsCode(FragmentActivity bind, String code) {
        // The SMS step is the dialog fragment tagged "phone_captcha"; its input and confirm button
        // are then found through the activity.
        Host.waitFor(() -> bind.getSupportFragmentManager().findFragmentByTag("phone_captcha") != null);
        ((EditText) bind.findViewById(R.id.ed_input_captcha)).setText(code);
        tap(bind.findViewById(R.id.btn_captcha_confirm));
    }

    private static String tipMessage(FragmentActivity activity) {
        Host.waitFor(() -> dialog(activity, "tipsDialog") != null);
        DialogFragment tips = dialog(activity, "tipsDialog");
        String message = ((TextView) tips.getView().findViewById(R.id.tv_msg)).getText().toString();
        // Dismissed and settled so a later tipMessage waits for a new dialog instead of finding
        // this one.
        tips.dismiss();
        Host.settle(0);
        return message;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A tap after the fast-click guard's interval.
     */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick returns false when the view has no click listener, so this also fails on an
        // unwired button.
        assertTrue(view.performClick());
        // Runs what the click posted, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
