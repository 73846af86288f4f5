/*
 * Plays the host app end to end. It initialises RedPacket with the sign auth method and a
 * sign-data listener, then opens RPChangeActivity with the user's info and sign data as intent
 * extras. It waits until the screen has loaded and checks the balance a new user sees.
 */
package com.ralnebex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README example: a chat app opens the wallet for its user. Robolectric plays the app and the
 * stand-in plays the backend; run it with mvn test -Dtest=WalletExample. It prints what the
 * wallet shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletExample {

    @Test
    public void openTheWallet() {
        Host.freshStart();
        Application app = RuntimeEnvironment.getApplication();
        String userId = "alice";

        // the host app's part: once at start-up, the sign auth method and a listener that hands
        // out sign data for the signed-in user (a real app gets it from its own server)
        RedPacket.getInstance().initContext(app, "AUTH_METHOD_SIGN");
        // The listener answers each refresh request synchronously with newly built sign data for
        // the same user.
        RedPacket.getInstance().setRefreshSignListener(callback -> callback.onSuccess(signData(userId)));

        // then, when the user taps "wallet": the current user and the sign data
        RedPacketInfo me = new RedPacketInfo();
        me.fromNickName = "Alice";
        me.fromAvatarUrl = "";
        Intent intent = new Intent(app, RPChangeActivity.class);
        // BankCardTest.openWallet opens the wallet with the same two extras.
        intent.putExtra("red_packet_info", me);
        intent.putExtra("token_data", signData(userId));
        // setup() takes the activity through create, start, resume and visible before this line
        // returns.
        RPChangeActivity wallet = Robolectric.buildActivity(RPChangeActivity.class, intent).setup().get();

        // what the wallet shows once the stand-in has answered
        TextView subtitle = wallet.findViewById(R.id.rp_title_subtitle_text);
        TextView balance = wallet.findViewById(R.id.tv_change_balance);
        // Polls until the loading view has left the hierarchy and the subtitle is on screen,
        // meaning the answer has been shown.
        Host.waitFor(() -> wallet.findViewById(R.id.rp_base_loading_progress) == null && subtitle.isShown());
        assertNull("the wallet shows an error", wallet.findViewById(R.id.rp_base_error_retry));
        System.out.println("Wallet of " + userId + " (" + subtitle.getText() + "): balance " + balance.getText());
        // A user who has never been paid has a zero balance, shown with the currency sign and two
        // decimals.
        assertEquals("￥0.00", balance.getText().toString());
    }

    private static TokenData signData(String userId) {
        TokenData data = new TokenData();
        data.authPartner = "host-app";
        data.appUserId = userId;
        // Only the timestamp differs between two calls for the same user; authSign is a fixed
        // string built from the user id.
        data.timestamp = String.valueOf(System.currentTimeMillis());
        data.authSign = "signed-" + userId;
        return data;
    }
}
