/*
 * Hosts the transfer screen: it reads the packet info and token data from the launching intent and
 * hands the packet info to a TransferFragment placed in the layout's container. It also wires the
 * title bar so that the left area closes the screen and the subtitle shows the owner name from
 * preferences. It then starts token setup with the intent's token data. The retry and
 * network-status hooks do nothing.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.fragment.TransferFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

public class RPRedTransferActivity extends RPBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_transfer;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean shouldShowNetError() {
        return false;
    }

    @Override
    protected void readIntent(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getParcelableExtra yields null when the key is absent, so a launch without this extra
        // passes null on to the fragment.
        final RedPacketInfo packetInfo = getIntent().getParcelableExtra("transfer_packet_info");
        // Read here only to feed initRPToken below.
        final TokenData tokenData = getIntent().getParcelableExtra("token_data");
        // The fragment gets the packet info as received, null included. A recreated screen has
        // its fragment back already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.transfer_fragment_container, TransferFragment.newInstance(packetInfo)).commit();
        }
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.transfer_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String currentUserNickname = RPPreferenceManager.getInstance().getOwnerName();
        // TextUtils.isEmpty covers both a null and an empty name, and in either case the subtitle
        // is hidden rather than formatted.
        if (TextUtils.isEmpty(currentUserNickname)) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            // The subtitle_content string resource is used as a format pattern with the nickname
            // as its single argument.
            String content = String.format(getString(R.string.subtitle_content), currentUserNickname);
            titleBar.setSubTitle(content);
        }
        // Token setup runs after the page is built, and every outcome is ignored, so the page
        // stays open whatever the result.
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {

            }
        });
    }

    /**
     * Nothing is retried, so a retry request leaves the screen unchanged.
     */
    @Override
    protected void onRetry() {

    }

    /**
     * Network status changes are ignored here.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus.NetworkStatusListener netStatus) {

    }

}
