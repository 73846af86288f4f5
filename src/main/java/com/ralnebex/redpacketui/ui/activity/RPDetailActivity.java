/*
 * Shows the details of a red packet. readIntent builds the RedPacketInfo either from one parcelled
 * object or from separate extras. initView then either shows an advertisement fragment straight
 * away, or asks a PacketDetailPresenter for the details and starts a loading state. The presenter
 * answers through the RPDetailContract.View methods, each of which ends the loading state and then
 * adds a single-packet or group-packet fragment or shows the error message as a toast. The
 * presenter is detached and dropped in onDestroy.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPDetailContract;
import com.ralnebex.redpacketsdk.presenter.impl.PacketDetailPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.AdvertFragment;
import com.ralnebex.redpacketui.ui.fragment.GroupPacketDetailFragment;
import com.ralnebex.redpacketui.ui.fragment.SinglePacketDetailFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.HashMap;

public class RPDetailActivity extends RPBaseActivity implements RPDetailContract.View {
    PacketDetailPresenter presenter;
    /**
     * Starts as an empty object so the separate-extras path in readIntent can fill its fields
     * directly.
     */
    private RedPacketInfo packet = new RedPacketInfo();

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_red_packet_detail;
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.detail_fragment_container);
    }

    @Override
    protected void readIntent(Bundle savedInstanceState) {
        // 获取拆开红包的信息
        Intent intent = getIntent();
        // When red_packet_type is present, the whole packet comes parcelled under red_packet_info
        // and replaces the empty object.
        if (intent.hasExtra("red_packet_type")) {
            packet = intent.getParcelableExtra("red_packet_info");
        } else {
            // Without a chat_type extra the value is 0, so only an explicit 2 also reads the group
            // fields below.
            int chatType = intent.getIntExtra("chat_type", 0);
            String redPacketId = intent.getStringExtra("ID");
            String moneyMsgDirect = intent.getStringExtra("message_direct");
            packet.chatType = chatType;
            packet.redPacketId = redPacketId;
            packet.moneyMsgDirect = moneyMsgDirect;

            if (chatType == 2) {
                String toUserId = intent.getStringExtra("to_user_id");
                String avatarUrl = intent.getStringExtra("user_to_avatar");
                String groupRedPacketType = intent.getStringExtra("group_red_packet_type");
                // The to_user_id extra is stored in the nickname field, not in an id field.
                packet.toNickName = toUserId;
                packet.toAvatarUrl = avatarUrl;
                packet.groupMoneyType = groupRedPacketType;
            }
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            String content =
                    String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(content);
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 如果是广告消息，直接显示广告
        if (getIntent().hasExtra("red_packet_type")
                && getIntent().getStringExtra("red_packet_type").equals("advertisement")) {
            // The fragment is added only on a fresh start, so recreation does not stack a second
            // advertisement fragment.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.detail_fragment_container, AdvertFragment.newInstance
                        (packet)).commit();
            }
        } else {
            presenter = new PacketDetailPresenter();
            presenter.getPacketDetail(packet, 0, 12);
            presenter.attach(this);
            showLoadingStart();
        }
    }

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

    @Override
    public void showSinglePacketDetail(RedPacketInfo redPacketInfo) {
        // Each result callback ends the loading state started in initView before changing the
        // screen.
        showLoadingDone();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.detail_fragment_container, SinglePacketDetailFragment.newInstance(redPacketInfo)).commit();
    }

    @Override
    public void showGroupPacketDetail(HashMap<String, Object> hashMap, String direction, String toNickName, String toAvatarUrl) {
        showLoadingDone();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.detail_fragment_container, GroupPacketDetailFragment.newInstance(hashMap, direction, toNickName,
                        toAvatarUrl)).commit();
    }

    @Override
    public void showDetailError(String code, String message) {
        showLoadingDone();
        // Only the message is shown; the code is not used here.
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null when the advertisement path was taken, because it is created only
        // for the detail request.
        if (presenter != null) {
            presenter.detach(true);
            presenter = null;
        }
    }
}
