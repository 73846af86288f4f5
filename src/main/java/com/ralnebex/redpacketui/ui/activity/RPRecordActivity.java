/*
 * Record screen built on RPBaseActivity. readIntent takes the user's name and avatar, and initView
 * sets up the title bar and the two tab labels. showTab swaps the lists in a single fragment
 * transaction and recolors the tabs. Both list fragments are made with the same name and avatar.
 * showProgress and hideProgress are public and toggle the one loading bar in this layout.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.RecordFragment;
import com.ralnebex.redpacketui.ui.fragment.RecordListFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * Red packet records. One tab shows the received packets (RecordListFragment), the other the sent
 * ones (RecordFragment); each list is created on its first visit and only hidden when left.
 */
public class RPRecordActivity extends RPBaseActivity implements View.OnClickListener {
    /**
     * The tags are the only link to the fragments; showTab looks them up each time, including
     * after the system re-creates the activity.
     */
    private static final String TAG_RECEIVED = "tag_record_received";
    private static final String TAG_SENT = "tag_record_sent";
    private String userName;
    private String userAvatar;
    private ProgressBar loadingBar;
    private TextView receivedTab;
    private TextView sentTab;

    @Override
    protected void readIntent(Bundle savedInstanceState) {
        // Either extra may be missing and is then null; both are passed unchanged to whichever
        // list fragment is created.
        userName = getIntent().getStringExtra("user_name");
        userAvatar = getIntent().getStringExtra("user_to_avatar");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_record;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        loadingBar = (ProgressBar) findViewById(R.id.record_progressBar);
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.record_title_bar);
        titleBar.setTitle(getString(R.string.title_red_packet_record));
        // Without an owner name the subtitle is hidden; otherwise the name is put into the
        // subtitle_content format.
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
        receivedTab = (TextView) findViewById(R.id.tv_record_received);
        sentTab = (TextView) findViewById(R.id.tv_record_sent);
        receivedTab.setOnClickListener(this);
        // Both tabs share this activity's onClick, which tells them apart by view id.
        sentTab.setOnClickListener(this);
        // Received records first.
        showTab(true);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the received tab selects the sent tab.
        showTab(v.getId() == R.id.tv_record_received);
    }

    /**
     * Shows one list and hides the other. Lists restored after re-creation are reused by tag.
     */
    private void showTab(boolean received) {
        String showTag = received ? TAG_RECEIVED : TAG_SENT;
        String hideTag = received ? TAG_SENT : TAG_RECEIVED;
        // Hiding one list and showing the other in a single transaction makes the switch one step.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment hidden = getSupportFragmentManager().findFragmentByTag(hideTag);
        if (hidden != null) {
            transaction.hide(hidden);
        }
        Fragment shown = getSupportFragmentManager().findFragmentByTag(showTag);
        if (shown != null) {
            transaction.show(shown);
        } else {
            shown = received ? RecordListFragment.newInstance(userName, userAvatar)
                    : RecordFragment.newInstance(userName, userAvatar);
            transaction.add(R.id.record_fragment_container, shown, showTag);
        }
        // commit schedules the change, which is applied on a later pass of the main thread.
        transaction.commit();
        // The tab colors change at once, not when the transaction is applied.
        int selected = ContextCompat.getColor(context, R.color.rp_top_red_color);
        int normal = ContextCompat.getColor(context, R.color.rp_text_black);
        receivedTab.setTextColor(received ? selected : normal);
        sentTab.setTextColor(received ? normal : selected);
    }

    /**
     * Only a GONE bar is shown. An INVISIBLE bar stays hidden.
     */
    public void showProgress() {
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only switches between VISIBLE and GONE. A bar set to INVISIBLE is left as it is.
     */
    public void hideProgress() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Empty, so connectivity changes have no effect here.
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
