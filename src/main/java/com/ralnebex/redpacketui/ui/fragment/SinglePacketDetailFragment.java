/*
 * Shows the details of one red packet passed in its arguments, laid out according to
 * moneyMsgDirect. For "SEND", it shows a status line with the amount and, only when the packet was
 * taken, a row with the recipient's avatar, name, time and amount. For "RECEIVE", it shows the
 * amount and the usage hint, plus an exclusive icon for "member" packets, and remembers the
 * recipient's name and avatar. The check-records click opens RPRecordActivity with those
 * remembered values. It creates no presenter.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.DateUtils;

public class SinglePacketDetailFragment extends MvpActivity implements View.OnClickListener {

    /**
     * An empty RedPacketInfo remains only until initViews replaces it with the argument stored
     * under "money_detail".
     */
    private RedPacketInfo redPacketInfo = new RedPacketInfo();
    /**
     * userName and userAvatarUrl are assigned only in the RECEIVE branch and stay null otherwise;
     * onClick forwards them as they are.
     */
    private String userName;
    private String userAvatarUrl;

    public static SinglePacketDetailFragment newInstance(RedPacketInfo redPacketInfo) {
        SinglePacketDetailFragment fragment = new SinglePacketDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_detail", redPacketInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_single_packet_detail;
    }

    @Override
    protected View getTargetLayout() {
        return null;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_detail");
        }
        ImageView detailBgView = rootView.findViewById(R.id.iv_detail_bg);
        ImageView senderAvatarView = rootView.findViewById(R.id.iv_avatar);
        ImageView randomView = rootView.findViewById(R.id.iv_group_random);
        TextView senderNameView = rootView.findViewById(R.id.tv_money_sender);
        TextView packetGreetingView = rootView.findViewById(R.id.tv_greeting);
        TextView packetAmountView = rootView.findViewById(R.id.tv_money_amount);
        TextView packetUseView = rootView.findViewById(R.id.tv_money_use);
        TextView checkRecordView = rootView.findViewById(R.id.tv_check_records);
        TextView moneyStatusView = rootView.findViewById(R.id.tv_money_status);
        View checkLayoutView = rootView.findViewById(R.id.status_layout);
        View itemView = rootView.findViewById(R.id.layout_item);
        //头像
        ImageView itemAvatarView = rootView.findViewById(R.id.iv_item_avatar_icon);
        //收到zhifu 用户
        TextView toUserView = rootView.findViewById(R.id.tv_money_to_user);
        TextView timeView = rootView.findViewById(R.id.tv_time);
        TextView moneyAmountView = rootView.findViewById(R.id.tv_item_money_amount);
        checkRecordView.setOnClickListener(this);

        // The background image URL comes from RPPreferenceManager; when it is empty no request is
        // made and the layout's own background stays, and a failed load shows rp_open_packet_bg.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getBgUrl())) {
            Glide.with(context).load(RPPreferenceManager.getInstance().getBgUrl())
                 .error(R.drawable.rp_open_packet_bg).into(detailBgView);
        }
        // moneyMsgDirect is dereferenced directly, so it must be non-null; a value other than
        // "SEND" or "RECEIVE" leaves every view but the background as inflated.
        if (redPacketInfo.moneyMsgDirect.equals("SEND")) {
            senderNameView.setText(redPacketInfo.fromNickName);
            packetGreetingView.setText(redPacketInfo.redPacketGreeting);
            // Status 0 is shown as not taken and 1 as taken, which alone reveals the recipient
            // row; every other status is shown as expired.
            if (redPacketInfo.status == 0) {
                moneyStatusView.setText(String.format(getResources().getString(R.string.money_status_no_taken), redPacketInfo.redPacketAmount));
                itemView.setVisibility(View.GONE);
            } else if (redPacketInfo.status == 1) {//已领取
                moneyStatusView.setText(String.format(getResources().getString(R.string.money_status_taken), redPacketInfo.redPacketAmount));
                itemView.setVisibility(View.VISIBLE);
            } else {//已过期
                moneyStatusView.setText(String.format(getResources().getString(R.string.money_status_expired), redPacketInfo.redPacketAmount));
                itemView.setVisibility(View.GONE);
            }
            // Each avatar is loaded only for a non-empty URL, showing rp_avatar while loading and
            // on error; with an empty URL the image view keeps its layout content.
            if (!TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)) {
                Glide.with(context).load(redPacketInfo.fromAvatarUrl)
                     .error(R.drawable.rp_avatar)
                     .placeholder(R.drawable.rp_avatar)
                     .transform(new AvatarTransformation(context)).into(senderAvatarView);
            }
            if (!TextUtils.isEmpty(redPacketInfo.toAvatarUrl)) {
                Glide.with(context).load(redPacketInfo.toAvatarUrl)
                     .error(R.drawable.rp_avatar)
                     .placeholder(R.drawable.rp_avatar)
                     .transform(new AvatarTransformation(context)).into(itemAvatarView);
            }
            toUserView.setText(redPacketInfo.toNickName);
            timeView.setText(DateUtils.formatDate(redPacketInfo.date));
            moneyAmountView.setText(String.format(getString(R.string.detail_money_sign), redPacketInfo.redPacketAmount));
            // In SEND mode the amount appears in the status line and the recipient row, so the
            // large amount, the usage hint and the records link are hidden.
            packetAmountView.setVisibility(View.GONE);
            checkLayoutView.setVisibility(View.VISIBLE);
            packetUseView.setVisibility(View.GONE);
            checkRecordView.setVisibility(View.GONE);
        } else if (redPacketInfo.moneyMsgDirect.equals("RECEIVE")) {
            checkLayoutView.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            packetUseView.setVisibility(View.VISIBLE);

            senderNameView.setText(redPacketInfo.fromNickName);
            packetGreetingView.setText(redPacketInfo.redPacketGreeting);
            // Only group type "avg" shows myAmount; any other type, or an empty one, shows
            // redPacketAmount.
            if (!TextUtils.isEmpty(redPacketInfo.groupMoneyType)) {
                if (redPacketInfo.groupMoneyType.equals("avg")) {
                    packetAmountView.setText(String.format(getString(R.string.detail_money_sign), redPacketInfo.myAmount));
                } else {
                    packetAmountView.setText(String.format(getString(R.string.detail_money_sign), redPacketInfo.redPacketAmount));
                }
            } else {
                packetAmountView.setText(String.format(getString(R.string.detail_money_sign), redPacketInfo.redPacketAmount));
            }
            // Only type "member" reveals the exclusive icon; every other type leaves randomView as
            // inflated.
            if (!TextUtils.isEmpty(redPacketInfo.groupMoneyType)) {
                if (redPacketInfo.groupMoneyType.equals("member")) {
                    randomView.setVisibility(View.VISIBLE);
                    randomView.setBackgroundResource(R.drawable.rp_exclusive_icon);
                }
            }
            // Saved so that onClick can pass the recipient's name and avatar URL to the records
            // screen.
            userName = redPacketInfo.toNickName;
            userAvatarUrl = redPacketInfo.toAvatarUrl;
            if (!TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)) {
                Glide.with(context).load(redPacketInfo.fromAvatarUrl)
                     .error(R.drawable.rp_avatar)
                     .placeholder(R.drawable.rp_avatar)
                     .transform(new AvatarTransformation(context)).into(senderAvatarView);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_check_records) {
            Intent intent = new Intent(getActivity(), RPRecordActivity.class);
            // RPRecordActivity receives the name and avatar URL under the "user_name" and
            // "user_to_avatar" keys.
            intent.putExtra("user_name", userName);
            intent.putExtra("user_to_avatar", userAvatarUrl);
            startActivity(intent);
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return null;
    }
}
