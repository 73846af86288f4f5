/*
 * Dialog that shows one red packet's detail: greeting, the recipient's avatar and name, the amount
 * and a state line based on status. For a packet in the RECEIVE direction it also shows the
 * sender, and when the status is 0 it asks the presenter to open the packet. The outcome then
 * arrives in showRedPacketDetail or onUnfoldPacketError, which update the view and pass the amount
 * or the error to the callback. onResume sizes the window to 80% of the screen width, keeps the
 * dialogWidth to dialogHeight ratio and sets the avatar's top margin by screen density.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.UnfoldPacketContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.UnfoldPacketPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.AvatarTransformation;

public class RandomDetailDialogFragment extends BaseDialogFragment implements View.OnClickListener, UnfoldPacketContract.View {


    private TextView amountText;
    private RedPacketInfo redPacketInfo;
    private TextView stateText;
    /**
     * Receives the opened amount or the unfold error; it may stay null, and both uses check for
     * that.
     */
    private RPValueCallback<String> callback;
    /**
     * Kept as a field because onResume, not bindViews, sets its top margin.
     */
    private View avatarLayout;

    public static RandomDetailDialogFragment newInstance(RedPacketInfo redPacketInfo) {
        RandomDetailDialogFragment fragment = new RandomDetailDialogFragment();
        Bundle bundle = new Bundle();
        // onCreate reads the packet back from this key.
        bundle.putParcelable("red_packet_info", redPacketInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(RPValueCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("red_packet_info");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //按dialogWidth和dialogHeight的比例设置宽高
        float dialogWidth = getResources().getDimension(R.dimen.dialogWidth);
        float dialogHeight = getResources().getDimension(R.dimen.dialogHeight);
        float scale = dialogHeight / dialogWidth;
        // For example, a 1080 px screen gives width 864; if dialogHeight is 1.25 times
        // dialogWidth, height is 1080.
        int width = (int) (screenWidth * 0.8F);
        int height = (int) (width * scale);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(width, height);
        //按屏幕密度调整头像的上边距
        float margin = 0.05F;
        // Density brackets: up to 1.5 uses 0.02, up to 2 uses 0.072, up to 2.625 uses 0.09, up to
        // 3 uses 0.05, and exactly 3.5 uses 0.087; any other density keeps 0.05. At density 2 and
        // height 1080 the margin is (int) 77.76 = 77 px.
        if (density <= 1.5F) {
            margin = 0.02F;
        } else if (density <= 2F) {
            margin = 0.072F;
        } else if (density <= 2.625F) {
            margin = 0.09F;
        } else if (density <= 3F) {
            margin = 0.05F;
        } else if (density == 3.5F) {
            margin = 0.087F;
        }
        int dialogMarginTop = (int) (height * margin);
        // Only the top margin is changed, on the view's existing layout params; the other three
        // margins are kept.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, dialogMarginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDialogWindow();
        return inflater.inflate(R.layout.rp_random_detail_dialog, container, false);
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.ll_random_detail);
    }

    public UnfoldPacketContract.Presenter<UnfoldPacketContract.View> createPresenter() {
        return new UnfoldPacketPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        View closeView = view.findViewById(R.id.rl_random_detail_closed);
        TextView nickname = (TextView) view.findViewById(R.id.tv_random_detail_username);
        TextView greeting = (TextView) view.findViewById(R.id.tv_random_detail_greeting);
        avatarLayout = view.findViewById(R.id.layout_random_detail_avatar);
        ImageView avatar = (ImageView) view.findViewById(R.id.iv_random_detail_avatar);
        amountText = (TextView) view.findViewById(R.id.tv_random_detail_amount);
        stateText = (TextView) view.findViewById(R.id.tv_random_detail_state);
        LinearLayout llReceiveCard = (LinearLayout) view.findViewById(R.id.ll_random_detail_switch);
        ImageView fromAvatar = (ImageView) view.findViewById(R.id.iv_random_detail_from_icon);
        TextView fromName = (TextView) view.findViewById(R.id.tv_random_detail_from_name);
        closeView.setOnClickListener(this);
        // Without packet data only the close button is wired, and the views keep their layout
        // defaults.
        if (redPacketInfo == null) {
            return;
        }
        int status = redPacketInfo.status;
        // status: 0 not taken, 1 taken, -1 out
        if (redPacketInfo.moneyMsgDirect.equals("RECEIVE")) {
            llReceiveCard.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)) {
                Glide.with(context).load(redPacketInfo.fromAvatarUrl).error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar).transform(new AvatarTransformation(context)).into(fromAvatar);
            }
            if (!TextUtils.isEmpty(redPacketInfo.fromNickName)) {
                fromName.setText(String.format(context.getString(R.string.random_from_username), redPacketInfo.fromNickName));
            }
            if (status == 0) {
                ((UnfoldPacketContract.Presenter) presenter).unfoldRedPacket(redPacketInfo);
            } else if (status == 1) {
                stateText.setText(R.string.random_status_taken_receive);
            } else if (status == -1) {
                stateText.setText(R.string.random_status_out);
            }
        } else {
            llReceiveCard.setVisibility(View.GONE);
            if (status == 0) {
                stateText.setText(R.string.random_status_no_taken);
            } else if (status == 1) {
                stateText.setText(R.string.random_status_taken);
            } else if (status == -1) {
                stateText.setText(R.string.random_status_out);
            }
        }
        if (!TextUtils.isEmpty(redPacketInfo.toNickName)) {
            nickname.setText(String.format(context.getString(R.string.random_to_username), redPacketInfo.toNickName));
        }
        if (!TextUtils.isEmpty(redPacketInfo.toAvatarUrl)) {
            Glide.with(context).load(redPacketInfo.toAvatarUrl).error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar).transform(new AvatarTransformation(context)).into(avatar);
        }
        if (!TextUtils.isEmpty(redPacketInfo.redPacketAmount)) {
            // Shows the amount stored in the packet; showRedPacketDetail replaces it once an
            // unfold succeeds.
            amountText.setText(String.format(getString(R.string.detail_money_sign), redPacketInfo.redPacketAmount));
        }
        if (!TextUtils.isEmpty(redPacketInfo.redPacketGreeting)) {
            greeting.setText(redPacketInfo.redPacketGreeting);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_random_detail_closed) {
            dismiss();
        }
    }

    @Override
    public void showAveragePacketOut() {

    }

    @Override
    public void onUnfoldPacketError(String errorCode, String msg) {
        // Only the callback hears about the error; the dialog stays open with its current text.
        hideLoading();
        if (callback != null) {
            callback.onError(errorCode, msg);
        }
    }

    @Override
    public void showRedPacketDetail(String redPacketId, String redPacketAmount) {
        hideLoading();
        // An empty amount keeps the previous text, but the state still changes to taken, and the
        // callback gets the amount as received, even when it is empty.
        if (!TextUtils.isEmpty(redPacketAmount)) {
            amountText.setText(String.format(getString(R.string.detail_money_sign), redPacketAmount));
        }
        stateText.setText(R.string.random_status_taken_receive);
        if (callback != null) {
            callback.onSuccess(redPacketAmount);
        }
    }

    @Override
    public void showRandomPacketOut() {

    }
}
