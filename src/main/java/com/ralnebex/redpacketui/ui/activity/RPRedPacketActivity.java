/*
 * Carries the packet and the token data from its intent into the send flow. readIntent reads both
 * parcelables. initView adds a GroupPacketFragment built from the packet and sets up the title
 * bar. refreshToken turns the stored token data into a token on request. The activity keeps no
 * other state.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.RefreshTokenListener;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.GroupPacketFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * Host of the send screen. The host app starts it for a result with "red_packet_info" (the packet
 * to send, with the sender's and group's fields) and "token_data". The fragment sets the result
 * with the sent packet and closes this activity itself.
 */
public class RPRedPacketActivity extends RPBaseActivity implements RefreshTokenListener {
    /**
     * Read once in readIntent: redPacketInfo goes to the fragment, and tokenData is used only by
     * refreshToken.
     */
    private RedPacketInfo redPacketInfo;
    private TokenData tokenData;

    @Override
    protected void readIntent(Bundle savedInstanceState) {
        // getParcelableExtra returns null when an extra is absent, and nothing here checks for
        // that.
        redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        tokenData = getIntent().getParcelableExtra("token_data");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_red_packet;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Runs only on a first start: after re-creation the fragment manager restores the
        // fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.red_packet_fragment_container, GroupPacketFragment.newInstance(redPacketInfo)).commit();
        }
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.red_packet_title_bar);
        titleBar.setTitle(getString(R.string.title_send_red_packet));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The subtitle shows the owner name through subtitle_content and is hidden when there is
        // no name.
        String currentUserNickname = RPPreferenceManager.getInstance().getOwnerName();
        if (TextUtils.isEmpty(currentUserNickname)) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            String content = String.format(getString(R.string.subtitle_content), currentUserNickname);
            titleBar.setSubTitle(content);
        }
    }

    /**
     * Called by the send screen when no token is cached. The token comes from the token data this
     * activity was started with; the settings result is not waited for.
     */
    @Override
    public void refreshToken(final RPCallback callback) {
        // Each call runs initRPToken again with the same tokenData from the intent.
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                // callback is used without a null check, so the caller must pass one.
                callback.onSuccess();
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {
                // code and message are passed on unchanged.
                callback.onError(code, message);
            }
        });
    }

    /**
     * Empty, so connectivity changes are ignored.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus.NetworkStatusListener state) {
    }

    @Override
    protected boolean shouldShowNetError() {
        return false;
    }

    @Override
    protected void onRetry() {
    }
}
