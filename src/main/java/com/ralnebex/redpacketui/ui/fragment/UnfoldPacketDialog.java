/*
 * Shows one red packet, read from the "money_info" argument, in a dialog sized from the screen
 * width, and lets the user open it through the unfold presenter. onCreate reads the argument and
 * onViewCreated binds the views and fills them according to chatType, groupMoneyType and status;
 * onResume then sizes the window and places avatarLayout, so it relies on the bound views. The
 * open button sends the packet to the presenter and locks itself. Each presenter callback unlocks
 * it again. Then it either passes the amount to resultCallback and opens RPDetailActivity,
 * switches the dialog to a sold-out look, or handles an error.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.UnfoldPacketContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.UnfoldPacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.FastClickUtil;

/**
 * 拆红包页面，对接SDK相关接口调用及处理返回结果
 */

public class UnfoldPacketDialog extends BaseDialogFragment implements View.OnClickListener,
        UnfoldPacketContract.View {
    /**
     * Filled in onCreate. bindViews and every click path read its fields directly, so the dialog
     * depends on being built through newInstance.
     */
    private RedPacketInfo redPacketInfo;
    private TextView luckyCheckView;
    private TextView greetingView;
    private TextView titleView;
    private Button openButton;
    private View avatarLayout;
    /**
     * Optional, but showRedPacketDetail only opens the detail screen when this is set. It
     * therefore has to be set before the presenter answers.
     */
    private RPValueCallback<String> resultCallback;

    public static UnfoldPacketDialog newInstance(RedPacketInfo info) {
        UnfoldPacketDialog dialog = new UnfoldPacketDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", info);
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultCallback(RPValueCallback<String> callback) {
        resultCallback = callback;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The height keeps the ratio of the two dimens. For example, screenWidth 1080 gives width
        // 864, and a ratio of 1.4 gives height (int) 1209.6 = 1209.
        float scale = getResources().getDimension(R.dimen.dialogHeight) / getResources().getDimension(R.dimen.dialogWidth);
        int width = (int) (screenWidth * 0.8f);
        int height = (int) (width * scale);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(width, height);
        // Density bands are checked in order: up to 1.5 uses 0.02, up to 2.0 uses 0.072, up to
        // 2.625 uses 0.09, up to 3.0 uses 0.05, and exactly 3.5 uses 0.087. Any other density
        // keeps 0.05. For example, density 2.0 with height 1209 gives a margin of (int) 87.05 =
        // 87.
        float factor = 0.05f;
        if (density <= 1.5f) {
            factor = 0.02f;
        } else if (density <= 2.0f) {
            factor = 0.072f;
        } else if (density <= 2.625f) {
            factor = 0.09f;
        } else if (density <= 3.0f) {
            factor = 0.05f;
        } else if (density == 3.5f) {
            factor = 0.087f;
        }
        int margin = (int) (height * factor);
        // Only the top margin is replaced and the other three are kept. It is worked out from
        // height each time, so repeated resumes don't add up.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is set up before the layout is inflated.
        initDialogWindow();
        return inflater.inflate(R.layout.rp_open_packet_dialog, container, false);
    }

    public UnfoldPacketContract.Presenter<UnfoldPacketContract.View> createUnfoldPresenter() {
        return new UnfoldPacketPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        ImageView openBg = view.findViewById(R.id.iv_open_bg);
        openButton = view.findViewById(R.id.btn_open_money);
        View back = view.findViewById(R.id.layout_closed);
        final TextView userName = view.findViewById(R.id.tv_username);
        greetingView = view.findViewById(R.id.tv_greeting);
        avatarLayout = view.findViewById(R.id.layout_avatar);
        ImageView userAvatar = view.findViewById(R.id.iv_avatar);
        titleView = view.findViewById(R.id.tv_open_title);
        luckyCheckView = view.findViewById(R.id.tv_check_lucky);
        luckyCheckView.setOnClickListener(this);
        // load avatar image
        if (!TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)) {
            Glide.with(context)
                    .load(redPacketInfo.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(userAvatar);
        }
        // The background image comes from a URL stored in preferences, with the default drawable
        // used if loading fails.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getOpenUrl())) {
            Glide.with(context)
                    .load(RPPreferenceManager.getInstance().getOpenUrl())
                    .error(R.drawable.rp_open_packet_bg)
                    .into(openBg);
        }
        back.setOnClickListener(this);
        openButton.setOnClickListener(this);
        // 红包处于的状态
        final int status = redPacketInfo.status;
        userName.setText(redPacketInfo.fromNickName);
        // For chatType 2 the lucky link is shown first. "rand" gets the random title, "avg" and
        // "randpri" share the other title, and any other type keeps the title from the layout.
        if (redPacketInfo.chatType == 2) {
            luckyCheckView.setVisibility(View.VISIBLE);
            if (redPacketInfo.groupMoneyType.equals("rand")) {
                // 拼手气红包
                titleView.setText(R.string.title_random_money);
            } else if (redPacketInfo.groupMoneyType.equals("avg")
                    || redPacketInfo.groupMoneyType.equals("randpri")) {
                titleView.setText(R.string.send_you_money);
            }
            if (status == 0) {
                // An openable packet whose message direction is "RECEIVE" hides the lucky link but
                // still shows the open button.
                if (redPacketInfo.moneyMsgDirect.equals("RECEIVE")) {
                    luckyCheckView.setVisibility(View.INVISIBLE);
                }
                openButton.setVisibility(View.VISIBLE);
                greetingView.setText(redPacketInfo.redPacketGreeting);
            } else if (status == 1) {
                // 红包被拆完，不能再显示拆红包按钮
                titleView.setVisibility(View.INVISIBLE);
                // "avg" and "randpri" hide the lucky link and use the average sold-out text. Other
                // types such as "rand" keep the link visible so the results can still be checked.
                if (redPacketInfo.groupMoneyType.equals("avg")
                        || redPacketInfo.groupMoneyType.equals("randpri")) {
                    luckyCheckView.setVisibility(View.INVISIBLE);
                    greetingView.setText(R.string.money_is_out_avg);
                } else {
                    greetingView.setText(R.string.money_is_out);
                }
                openButton.setVisibility(View.GONE);
            } else if (status == -1) {
                // 红包过期
                titleView.setVisibility(View.INVISIBLE);
                greetingView.setText(R.string.money_expired_str);
                luckyCheckView.setVisibility(View.INVISIBLE);
                openButton.setVisibility(View.GONE);
            }
        } else if (redPacketInfo.chatType == 1) {
            // For chatType 1 the lucky link is always hidden. Status 1 has no branch here, so the
            // views keep their layout state.
            luckyCheckView.setVisibility(View.INVISIBLE);
            if (status == 0) {
                openButton.setVisibility(View.VISIBLE);
                greetingView.setText(redPacketInfo.redPacketGreeting);
            } else if (status == -1) {
                // 单聊红包过期
                openButton.setVisibility(View.GONE);
                userName.setText(redPacketInfo.fromNickName);
                titleView.setVisibility(View.INVISIBLE);
                greetingView.setText(R.string.money_expired_str);
            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (FastClickUtil.isFastClick()) return;
        if (view.getId() == R.id.btn_open_money) {
            // 调用presenter的拆红包方法
            ((UnfoldPacketContract.Presenter) presenter).unfoldRedPacket(redPacketInfo);
            showLoading();
            // The button stays unclickable while the request is pending. Every presenter callback
            // sets it clickable again.
            openButton.setClickable(false);
        } else if (view.getId() == R.id.layout_closed) {
            dismiss();
        } else if (view.getId() == R.id.tv_check_lucky) {
            // These same six extras are built in three places. "to_user_id" carries toNickName as
            // it stands.
            Intent intent = new Intent(getActivity(), RPDetailActivity.class);
            intent.putExtra("ID", redPacketInfo.redPacketId);
            intent.putExtra("chat_type", redPacketInfo.chatType);
            intent.putExtra("message_direct", redPacketInfo.moneyMsgDirect);
            intent.putExtra("to_user_id", redPacketInfo.toNickName);
            intent.putExtra("user_to_avatar", redPacketInfo.toAvatarUrl);
            intent.putExtra("group_red_packet_type", redPacketInfo.groupMoneyType);
            startActivity(intent);
            dismiss();
        }
    }

    @Override
    public void showAveragePacketOut() {
        hideLoading();
        openButton.setClickable(true);
        openButton.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        greetingView.setText(R.string.money_is_out);
        luckyCheckView.setVisibility(View.GONE);
    }

    @Override
    public void onUnfoldPacketError(String code, String msg) {
        hideLoading();
        openButton.setClickable(true);
        // Only the code "3014" leads to the detail screen, with the same extras as the lucky link.
        // Every other code just shows the server message.
        if (code.equals("3014")) {
            Intent intent = new Intent(getActivity(), RPDetailActivity.class);
            intent.putExtra("ID", redPacketInfo.redPacketId);
            intent.putExtra("chat_type", redPacketInfo.chatType);
            intent.putExtra("message_direct", redPacketInfo.moneyMsgDirect);
            intent.putExtra("to_user_id", redPacketInfo.toNickName);
            intent.putExtra("user_to_avatar", redPacketInfo.toAvatarUrl);
            intent.putExtra("group_red_packet_type", redPacketInfo.groupMoneyType);
            startActivity(intent);
            dismiss();
        } else {
            showToast(msg);
        }
    }

    @Override
    public void showRedPacketDetail(String redPacketId, String myAmount) {
        hideLoading();
        openButton.setClickable(true);
        // Without a callback the method returns right after unlocking the button. The dialog stays
        // open and no detail screen is started.
        if (resultCallback != null) {
            // 回调拆红包结果
            resultCallback.onSuccess(myAmount);
        } else {
            return;
        }
        Intent intent = new Intent(getActivity(), RPDetailActivity.class);
        // The id comes from the presenter's answer, not from redPacketInfo.redPacketId as in the
        // other two detail intents.
        intent.putExtra("ID", redPacketId);
        intent.putExtra("chat_type", redPacketInfo.chatType);
        intent.putExtra("message_direct", redPacketInfo.moneyMsgDirect);
        intent.putExtra("to_user_id", redPacketInfo.toNickName);
        intent.putExtra("user_to_avatar", redPacketInfo.toAvatarUrl);
        intent.putExtra("group_red_packet_type", redPacketInfo.groupMoneyType);
        startActivity(intent);
        dismiss();
    }

    @Override
    public void showRandomPacketOut() {
        hideLoading();
        openButton.setClickable(true);
        openButton.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        greetingView.setText(R.string.money_is_out);
        // Unlike the average case, this one keeps the lucky link visible so the user can still see
        // who got what.
        luckyCheckView.setVisibility(View.VISIBLE);
    }

    @Override
    public IBasePresenter createPresenter() {
        return createUnfoldPresenter();
    }
}
