/*
 * Shows an advertising red packet from the RedPacketInfo passed in its arguments: it loads the
 * banner and sponsor logo with Glide, colours the bottom area, and draws one of three states by
 * status (0 unopened with the receive button, 1 received with the amount, -1 expired). Clicking
 * receive asks the ADPacketContract presenter to claim the packet; on success the stored info is
 * updated, the received state is drawn and a Handler opens a share dialog one second later.
 * Confirming that dialog passes the share data to the SDK's ad callback. Statistics events are
 * sent on open, when the banner image is ready, and on the landing-page click. Each resume resizes
 * the banner to 48% of the screen height left over after the bars and a 48dp title.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.ADPacketContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.ADPacketPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.widget.RPTextView;

import java.lang.reflect.Method;

public class AdvertFragment extends MvpActivity
        implements View.OnClickListener, ADPacketContract.View, HintMessageDialog.HintDialogCallback {

    private ImageView adBgView;
    private ImageView adIconView;
    private TextView sponsorNameView;
    private TextView receiveGreetingView;
    private TextView greetingView;
    private TextView hintView;
    private RelativeLayout bottomLayout;
    private Button receiveButton;
    private RPTextView checkLandView;
    /**
     * Set from the arguments in initViews and changed in place by onReceivePacketSuccess; every
     * drawing step and click handler reads from it.
     */
    private RedPacketInfo redPacketInfo;
    /**
     * Keeps this starting value only when all three banner URL fields are empty, and that value is
     * what Glide is then asked to load.
     */
    private String bannerUrl = "none";
    private View extraLayout;

    /**
     * Created in initAd and posts message 0, which opens the share dialog; onDestroy removes any
     * pending message 0.
     */
    private Handler delayHandler;

    /**
     * initViews reads the info back under the same "red_packet_info" key; initAd reads
     * redPacketInfo fields without a null check, so this argument is required.
     */
    public static AdvertFragment newInstance(RedPacketInfo redPacketInfo) {
        AdvertFragment ad = new AdvertFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("red_packet_info", redPacketInfo);
        ad.setArguments(bundle);
        return ad;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_advert;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("red_packet_info");
            assert redPacketInfo != null;
            ((ADPacketContract.Presenter) presenter).sendADStatistics("rp.hb.ad.open_hb", redPacketInfo.redPacketId);
        }
        adBgView = rootView.findViewById(R.id.iv_advert_bg);
        adIconView = rootView.findViewById(R.id.iv_advert_icon);
        sponsorNameView = rootView.findViewById(R.id.tv_ad_sponsor_name);
        receiveGreetingView = rootView.findViewById(R.id.tv_ad_receive_greeting);
        greetingView = rootView.findViewById(R.id.tv_ad_greeting);
        hintView = rootView.findViewById(R.id.tv_ad_hint);
        bottomLayout = rootView.findViewById(R.id.layout_ad_bottom);
        receiveButton = rootView.findViewById(R.id.btn_click_received);
        checkLandView = rootView.findViewById(R.id.tv_check_land);
        RPTextView shareView = rootView.findViewById(R.id.tv_check_share);
        extraLayout = rootView.findViewById(R.id.ad_ll_extra);

        receiveButton.setOnClickListener(this);
        checkLandView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        // Must run after every findViewById above, because initAd and the state methods write into
        // those views.
        initAd();
    }

    /**
     * The banner URL is chosen before the Glide request that uses it, and the handler is created
     * here, before any receive success can post to it.
     */
    private void initAd() {
        chooseBannerUrl();
        delayHandler = new DelayShareHandler();
        // The view_ad statistic goes out from onResourceReady, so it is sent only after the banner
        // has actually loaded, not when the request starts.
        Glide.with(context).load(bannerUrl).into(new GlideDrawableImageViewTarget(adBgView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                ((ADPacketContract.Presenter) presenter).sendADStatistics("rp.hb.ad.view_ad", redPacketInfo.redPacketId);
            }
        });
        Glide.with(context).load(redPacketInfo.logoURL)
             .transform(new AvatarTransformation(context)).into(adIconView);
        // adBgColor must be a string Color.parseColor accepts, such as #RRGGBB; otherwise
        // parseColor throws IllegalArgumentException.
        bottomLayout.setBackgroundColor(Color.parseColor(redPacketInfo.adBgColor));

        sponsorNameView.setText(String.format(getString(R.string.money_sponsor_username_format), redPacketInfo.ownerName));

        // A status other than 0, 1 or -1 leaves the greeting and button as the layout inflated
        // them.
        if (redPacketInfo.status == 0) {
            greetingView.setText(redPacketInfo.moneyMessage);
        } else if (redPacketInfo.status == 1) {
            showReceivedState();
        } else if (redPacketInfo.status == -1) {
            showExpiredState();
        }
    }

    /**
     * First picks the first non-empty URL in the order 3rd, 2nd, 1st, then lets the inherited
     * density override it: density strictly between 1 and 3 prefers the 2nd URL, density exactly 1
     * prefers the 1st, each falling back to the first pick when empty. For example, density 2 with
     * 3rd and 2nd set gives 2nd; with only 3rd set it stays 3rd; density 3 always keeps the first
     * pick.
     */
    private void chooseBannerUrl() {
        if (!TextUtils.isEmpty(redPacketInfo.bannerURL3rd)) {
            bannerUrl = redPacketInfo.bannerURL3rd;
        } else if (!TextUtils.isEmpty(redPacketInfo.bannerURL2nd)) {
            bannerUrl = redPacketInfo.bannerURL2nd;
        } else if (!TextUtils.isEmpty(redPacketInfo.bannerURL1st)) {
            bannerUrl = redPacketInfo.bannerURL1st;
        }

        if (1 < density && density < 3) {
            bannerUrl = TextUtils.isEmpty(redPacketInfo.bannerURL2nd) ? bannerUrl : redPacketInfo.bannerURL2nd;
        } else if (density == 1) {
            bannerUrl = TextUtils.isEmpty(redPacketInfo.bannerURL1st) ? bannerUrl : redPacketInfo.bannerURL1st;
        }
    }

    /**
     * The expired state removes both actions: the receive button is hidden and the landing-page
     * text is disabled and shows ad_packet_out with no drawables.
     */
    private void showExpiredState() {
        receiveButton.setVisibility(View.GONE);
        greetingView.setText(redPacketInfo.moneyMessage);
        extraLayout.setVisibility(View.VISIBLE);
        checkLandView.setEnabled(false);
        checkLandView.setGravity(Gravity.CENTER);
        checkLandView.setCompoundDrawables(null, null, null, null);
        checkLandView.setText(getString(R.string.ad_packet_out));
    }

    /**
     * Reused both for packets already received at open time and right after a successful claim; it
     * reads myAmount and landingPage, so those must be current before it is called.
     */
    private void showReceivedState() {
        receiveGreetingView.setVisibility(View.VISIBLE);
        receiveGreetingView.setText(redPacketInfo.moneyMessage);
        greetingView.setSingleLine(true);
        greetingView.setText(String.format(getString(R.string.detail_money_sign), redPacketInfo.myAmount));
        greetingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38);
        receiveButton.setVisibility(View.GONE);
        extraLayout.setVisibility(View.VISIBLE);
        // The landing-page link stays clickable only when a landing page exists; otherwise it is
        // disabled and shows the ad_receive text.
        if (!TextUtils.isEmpty(redPacketInfo.landingPage)) {
            checkLandView.setGravity(Gravity.CENTER);
            checkLandView.setText(getString(R.string.ad_check_land_page));
            checkLandView.setCompoundDrawables(null, null, null, null);
        } else {
            checkLandView.setEnabled(false);
            checkLandView.setText(getString(R.string.ad_receive));
        }
        hintView.setText(getString(R.string.money_detail_use));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, since getAdHeight depends on the live display and navigation
        // bar state.
        int adHeight = getAdHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);//得到要更改的布局参数对象
        adBgView.setLayoutParams(layoutParams);
    }

    @Override
    public IBasePresenter createPresenter() {
        return createAdPresenter();
    }

    /**
     * Every presenter call in this class casts to ADPacketContract.Presenter, so createPresenter
     * must return this type.
     */
    public ADPacketContract.Presenter<ADPacketContract.View> createAdPresenter() {
        return new ADPacketPresenter();
    }

    @Override
    public void onClick(View view) {
        // The three ids are checked one after another, and the view's id matches at most one of
        // them.
        if (view.getId() == R.id.btn_click_received) {
            ((ADPacketContract.Presenter) presenter).receiveADPacket(redPacketInfo);
            // The loading indicator shown here is hidden by onReceivePacketSuccess or
            // onReceiveError.
            showLoading();
        }
        if (view.getId() == R.id.tv_check_land) {
            ((ADPacketContract.Presenter) presenter).sendADStatistics("rp.hb.ad.click_ad", redPacketInfo.redPacketId);
            // The statistic is sent and the host activity finished before the SDK callback loads
            // the landing page with the packet's landing URL and owner name.
            getActivity().finish();//跳转前，我们销毁某些视图或者释放一些资源
            RedPacket.getInstance().getRPADPacketCallback().loadLandingPage(redPacketInfo.landingPage, redPacketInfo.ownerName);
        }
        if (view.getId() == R.id.tv_check_share) {
            // Confirm and cancel from this dialog come back to onConfirm and onCancel; it is shown
            // only while the fragment is attached to an activity.
            HintMessageDialog dialog = HintMessageDialog.newInstance(redPacketInfo.shareMsg, 103);
            dialog.setCallback(this);
            if (getActivity() != null) {
                dialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
            }
        }
    }

    @Override
    public void showADPacketDetail(RedPacketInfo redPacketInfo) {

    }

    @Override
    public void onDetailError(String errorCode, String message) {

    }

    @Override
    public void onReceivePacketSuccess(String redPacketId, String myAmount, String landingPage) {
        hideLoading();
        // myAmount and landingPage are stored before showReceivedState, which reads both to draw
        // the amount and to choose the link state.
        redPacketInfo.myAmount = myAmount;
        redPacketInfo.landingPage = landingPage;
        redPacketInfo.redPacketGreeting = redPacketId;
        // After drawing the received state, message 0 is posted with a 1000 ms delay to open the
        // share dialog.
        showReceivedState();
        //延迟1秒后弹出分享对话框
        delayHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onReceiveError(String errorCode, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onConfirm() {
        RedPacket.getInstance().getRPADPacketCallback().shareToFriends(getActivity(),
                redPacketInfo.shareUrl,
                redPacketInfo.shareMsg,
                redPacketInfo.campaignCode);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Built with the no-argument Handler constructor in initAd, so it runs on the looper of the
     * thread that called initAd. Message 0 shows the same share dialog as the share button. The
     * getActivity check skips the dialog when the fragment is no longer attached by the time the
     * delay ends.
     */
    private class DelayShareHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    HintMessageDialog dialog = HintMessageDialog.newInstance(redPacketInfo.shareMsg, 103);
                    dialog.setCallback(AdvertFragment.this);
                    if (getActivity() != null) {
                        dialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the banner request so its onResourceReady, and the statistic it sends, no longer
        // fire after destruction.
        Glide.clear(adBgView);

        delayHandler.removeMessages(0);
    }

    private int getStatusBarHeight() {
        // 45 px is used when the platform has no status_bar_height dimension resource.
        int statusBarHeight = 45;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Calls Display.getRealMetrics through reflection to get the full screen height including
     * system bars; any failure returns 0.
     */
    private int getRealScreenHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            return dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 是否存在NavigationBar
     */
    public boolean hasNavigationBar() {
        // Any difference from the inherited screenHeight counts as a navigation bar, including the
        // case where getRealScreenHeight failed and returned 0.
        return getRealScreenHeight() != screenHeight;
    }

    /**
     * 获取虚拟导航栏高度
     *
     * @param context 上下文
     * @return 虚拟导航栏高度，无虚拟导航栏时候为0
     */
    public int getNavigationBarHeight(Context context) {
        // Reads the platform navigation_bar_height dimension whether or not a bar is showing, so
        // getAdHeight subtracts it only when hasNavigationBar is true.
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Takes 48% of the screen height minus the status bar, a 48dp title and, if present, the
     * navigation bar, truncated to int. Example: density 3, screenHeight 1920, status bar 72, no
     * navigation bar: title is (int)(144.5) = 144, so (1920 - 72 - 144) * 0.48 = 817.92, giving
     * 817.
     */
    private int getAdHeight() {
        int adHeight = 0;
        // Adding 0.5 before the int cast rounds the dp-to-pixel value to the nearest pixel instead
        // of truncating it.
        int titleHeight = (int) (density * 48 + 0.5F);
        // 广告图高度取可用高度的48%
        if (hasNavigationBar()) {
            adHeight = (int) ((screenHeight - getStatusBarHeight() - titleHeight - getNavigationBarHeight(context)) * 0.48);
        } else {
            adHeight = (int) ((screenHeight - getStatusBarHeight() - titleHeight) * 0.48);
        }
        return adHeight;
    }
}
