package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void walletShowsTheBalance() {
        String user = Host.newUser();
        Host.signIn(user);
        StandIn.recharge(StandIn.token(user), "12.50");
        RedPacketInfo info = new RedPacketInfo();
        info.fromNickName = "小明";
        info.fromAvatarUrl = "none";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPChangeActivity.class);
        intent.putExtra("red_packet_info", info);
        intent.putExtra("token_data", Host.signData(user));
        RPChangeActivity activity = Robolectric.buildActivity(RPChangeActivity.class, intent).setup().get();
        TextView balance = activity.findViewById(R.id.tv_change_balance);
        Host.waitFor(() -> balance.getText().length() > 0);
        assertEquals("￥12.50", balance.getText().toString());
    }
}
