/*
 * Callbacks an app implements for the advertising red packet flow: detail results, sharing to
 * friends, landing pages, the loading indicator and errors.
 */
package com.ralnebex.redpacketsdk;

import android.support.v4.app.FragmentActivity;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

public interface RPADPacketCallback {

    void onDetailSuccess(RedPacketInfo redPacketInfo);

    void shareToFriends(FragmentActivity activity, String url, String title, String desc);

    void loadLandingPage(String url, String title);

    void showLoading();

    void hideLoading();

    void onError(String errorCode, String error);
}
