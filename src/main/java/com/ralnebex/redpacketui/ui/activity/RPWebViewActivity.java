/*
 * Shows one service page chosen by an int extra. readIntent stores the code. initView sets the
 * subtitle from the owner name, resolves the code to a title and a page address, and loads that
 * address into the WebView.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * A title bar over a WebView. The int extra "webview_from" picks the page: 1003 common problems,
 * 1006 change details, 1008 user agreement, 1009 insurance.
 */
public class RPWebViewActivity extends RPBaseActivity {
    private int from;

    @Override
    protected void readIntent(Bundle savedInstanceState) {
        // A missing extra gives 0, which matches no case.
        from = getIntent().getIntExtra("webview_from", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_webview;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.webview_title_bar);
        // Uses the same subtitle rule as the other activities: hidden without an owner name,
        // otherwise formatted with subtitle_content.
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
        // The page table: each code has its title and address. An unknown code loads nothing.
        String title = "";
        // Stays null unless a case matches, which the loadUrl guard below relies on.
        String url = null;
        // The codes are fixed ints; a new page needs its own case with a title and a url.
        switch (from) {
            case 1003:
                title = getString(R.string.title_common_problem);
                url = "https://rp.service.example/page/faq";
                break;
            case 1006:
                title = getString(R.string.title_change_details);
                url = "https://rp.service.example/page/change-details";
                break;
            case 1008:
                title = getString(R.string.title_user_agreement);
                url = "https://rp.service.example/page/agreement";
                break;
            case 1009:
                // The insurance label from the settings, as on the link that opens this page.
                title = RPPreferenceManager.getInstance().getInsuranceDes();
                // A null or empty label from the settings falls back to the title_insurance
                // string.
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.title_insurance);
                }
                url = "https://rp.service.example/page/insurance";
                break;
        }
        // Set after the switch so that every path gives the bar a title, even with no match; with
        // no match the title is empty.
        titleBar.setTitle(title);
        WebView webView = (WebView) findViewById(R.id.rp_webview);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Without a url the WebView is left with no page.
        if (url != null) {
            webView.loadUrl(url);
        }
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
