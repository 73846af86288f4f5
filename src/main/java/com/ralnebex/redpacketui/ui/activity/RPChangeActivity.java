/*
 * Container for the small-change flow. It reads the red packet info and token data from the
 * intent, and sets up a title bar whose right button asks the card-list fragment to start binding
 * a card. It then adds either an identity-verification fragment, when opened from sending a
 * packet, or the change fragment. Fragments pushed on top are unwound by onBackPressed according
 * to back-stack depth, restoring the title and the red theme when returning to the root. Static
 * flags on ChangeFragment and VerifyIdFragment record whether an identity check was started and
 * submitted; they are read and cleared here when the user backs out to the change screen.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.fragment.CardListFragment;
import com.ralnebex.redpacketui.ui.fragment.ChangeFragment;
import com.ralnebex.redpacketui.ui.fragment.VerifyIdFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * <p>零钱流程的容器Activity</p>
 */
public class RPChangeActivity extends RPBaseActivity implements ChangeFragment.UpdateSubTitleListener {
    private RPTitleBar titleBar;
    private RedPacketInfo redPacketInfo;
    private TokenData tokenData;
    private ProgressBar loadingBar;

    @Override
    protected void readIntent(Bundle savedInstanceState) {
        redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        tokenData = getIntent().getParcelableExtra("token_data");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_change;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
        titleBar = (RPTitleBar) findViewById(R.id.change_title_bar);
        // updateSubTitle also sets the subtitle visible, so it can be called again later, from
        // refreshSubTitle, after the owner name changes.
        updateSubTitle();
        // The right button starts hidden. setRightImageVisible turns it on when a screen needs it,
        // and backing out to the root hides it again.
        titleBar.setRightImageLayoutVisibility(View.GONE);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightImageLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardListFragment cardListFragment = (CardListFragment) getSupportFragmentManager()
                        .findFragmentByTag("tag_card_list");
                // Nothing happens if no fragment tagged tag_card_list is currently in the manager.
                if (cardListFragment != null) {
                    cardListFragment.startBindCard();
                }
            }
        });
        // hasExtra is checked first so that getStringExtra is not dereferenced when the extra was
        // never put.
        if (getIntent().hasExtra("extra_from_type")
                && getIntent().getStringExtra("extra_from_type").equals("from_send_packet")) {
            setTitle(context.getString(R.string.verify_identity));
            // The verification entry uses the white theme. The red theme is applied again only
            // when onBackPressed returns to depth one.
            applyTheme(false);
            // As in the change branch, the fragment is added only on a fresh start, so a recreated
            // activity does not get a duplicate.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.change_fragment_container, VerifyIdFragment.newInstance(0, ""), "tag_verify_identity")
                        .commit();
            }
        } else if (savedInstanceState == null) {
            // 打开零钱页
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.change_fragment_container, ChangeFragment.newInstance(redPacketInfo, tokenData), "tag_change")
                    .commit();
        }
    }

    @Override
    public void updateSubTitle() {
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            titleBar.setSubTitleVisibility(View.VISIBLE);
            String content =
                    String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(content);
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

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    public void hideLoading() {
        // Only a VISIBLE bar is hidden and only a GONE bar is shown, so a bar left INVISIBLE is
        // not changed by either method.
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Back-stack depth decides the target: with one entry the root change screen comes back,
        // and with two the withdraw screen comes back. At depth three or more nothing is popped,
        // and with an empty stack the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                setRightImageVisible(false);
                applyTheme(true);
                setTitle(getString(R.string.title_small_change));
                // The pop runs synchronously, so the flag checks and the lookup of tag_change
                // below act on the screen that is now shown.
                getSupportFragmentManager().popBackStackImmediate();
                // Both flags are cleared before use, so the verifying status is applied once per
                // submitted check. A check that was started but never submitted only clears
                // identityVerifying.
                if (ChangeFragment.identityVerifying) {
                    ChangeFragment.identityVerifying = false;
                    if (VerifyIdFragment.verifySubmitted) {
                        VerifyIdFragment.verifySubmitted = false;
                        ChangeFragment changeFragment = (ChangeFragment) getSupportFragmentManager().findFragmentByTag("tag_change");
                        if (changeFragment != null) {
                            changeFragment.setVerifyingStatus();
                        }
                    }
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                setTitle(getString(R.string.title_change_withdraw));
                getSupportFragmentManager().popBackStackImmediate();
            }
        } else {
            finish();
        }
    }

    public void setRightImageVisible(boolean isVisible) {
        if (isVisible) {
            titleBar.setRightImageLayoutVisibility(View.VISIBLE);
        } else {
            titleBar.setRightImageLayoutVisibility(View.GONE);
        }
    }

    public void applyTheme(boolean isRed) {
        if (isRed) {
            titleBar.setLeftImageResource(R.drawable.rp_back_arrow_yellow);
            titleBar.setTitleColor(ContextCompat.getColor(context, R.color.rp_title_color));
            titleBar.setSubTitleColor(ContextCompat.getColor(context, R.color.rp_title_transparent_color));
            titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.rp_top_red_color));
        } else {
            titleBar.setLeftImageResource(R.drawable.rp_back_arrow_black);
            titleBar.setTitleColor(ContextCompat.getColor(context, R.color.rp_text_all_black));
            titleBar.setSubTitleColor(ContextCompat.getColor(context, R.color.rp_text_transparent_black));
            titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.rp_background_white));
        }
    }

    public void refreshSubTitle() {
        // titleBar is set in initView, so a call that arrives before that is skipped instead of
        // failing.
        if (titleBar == null) {
            return;
        }
        updateSubTitle();
    }

}
