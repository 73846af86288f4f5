/*
 * Shows red-packet details, or a record list, in one RecyclerView whose row kinds come from each
 * RedPacketInfo's itemType. The header row shows the sender, greeting, own amount, a badge for the
 * packet kind and a status line whose wording depends on status, groupMoneyType and whether
 * userType is "SEND". Detail rows show each receiver's amount, time and avatar, and the two footer
 * kinds are static layouts. The caller decides each row's kind through itemType, not through its
 * position, and adds rows singly at either end or in bulk. Avatars are loaded with Glide and
 * shaped by AvatarTransformation.
 */
package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import android.support.v7.widget.RecyclerView;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.DateUtils;

import java.util.ArrayList;

public class RedPacketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<RedPacketInfo> details;
    /**
     * Compared against "SEND"; any other value gets the receiver wording, and null would throw in
     * equals.
     */
    private String userType;
    private Context context;

    public RedPacketAdapter(Context context, String userType) {
        details = new ArrayList<>();
        this.context = context;
        this.userType = userType;
    }


    // viewType 0: 头部, 1: 领取详情, 2: 记录底部, 3: 详情底部
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an itemType outside 0 to 3.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_header,
                    parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_item,
                    parent, false);
            viewHolder = new DetailViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_record_list_footer,
                    parent, false);
            viewHolder = new RecordFooterViewHolder(view);
        } else if (viewType == 3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_footer,
                    parent, false);
            viewHolder = new FooterViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This uses the same itemType lookup that chose the holder in onCreateViewHolder, so each
        // cast below matches the holder created for that type.
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            bindHeaderViewHolder((HeaderViewHolder) holder, position);
        } else if (viewType == 1) {
            bindDetailViewHolder((DetailViewHolder) holder, position);
        } else if (viewType == 2) {
            // Footer rows have nothing to bind, because their layouts are static.
            RecordFooterViewHolder viewHolder = (RecordFooterViewHolder) holder;
        } else if (viewType == 3) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
        }
    }

    //头部的样式操作
    private void bindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        // Reads the item at this position, so the header shows whichever RedPacketInfo has
        // itemType 0, wherever it sits in the list.
        RedPacketInfo redPacketInfo = details.get(position);
        viewHolder.senderView.setText(redPacketInfo.fromNickName);
        viewHolder.greetingView.setText(redPacketInfo.redPacketGreeting);

        // TextUtils.isEmpty treats both null and "" as empty, and either one hides the amount
        // together with useView.
        if (TextUtils.isEmpty(redPacketInfo.myAmount)) {
            viewHolder.amountView.setVisibility(View.GONE);
            viewHolder.useView.setVisibility(View.GONE);
        } else {
            viewHolder.amountView.setVisibility(View.VISIBLE);
            viewHolder.amountView.setText(String.format("\uffe5%s", redPacketInfo.myAmount));
            viewHolder.useView.setVisibility(View.VISIBLE);
        }
        //根据发红包的时候选择的红包类型，提供显示的标识样式
        if (redPacketInfo.groupMoneyType.equals("rand")) {
            // groupMoneyType must be non-null, since equals is called on it. "rand" and "member"
            // each get their own badge, and any other value hides the badge.
            viewHolder.randomView.setVisibility(View.VISIBLE);
            viewHolder.randomView.setBackgroundResource(R.drawable.rp_random_icon);
        } else if (redPacketInfo.groupMoneyType.equals("member")) {
            viewHolder.randomView.setVisibility(View.VISIBLE);
            viewHolder.randomView.setBackgroundResource(R.drawable.rp_exclusive_icon);
        } else {
            viewHolder.randomView.setVisibility(View.GONE);
        }

        // For status 0 the sender sees the taken count, the total count, the taken money and the
        // full amount, while a receiver sees only the two counts. The int counts are turned into
        // strings with + "".
        String status = "";
        //根据红包的状态进行文字的显示
        if (redPacketInfo.status == 0) {
            if (userType.equals("SEND")) {
                status = String.format(context.getString(R.string.group_money_available_sender),
                        redPacketInfo.takenCount + "", redPacketInfo.totalCount + "", redPacketInfo.takenMoney, redPacketInfo.redPacketAmount);
            } else {
                status = String.format(context.getString(R.string.group_money_available_receiver),
                        redPacketInfo.takenCount + "", redPacketInfo.totalCount + "");
            }
        } else if (redPacketInfo.status == 1) {
            // For status 1 the "rand" wording adds timeLength, and the other packet kinds omit it;
            // each case then splits on sender versus receiver.
            if (redPacketInfo.groupMoneyType.equals("rand")) {
                if (userType.equals("SEND")) {
                    status = String.format(context.getString(R.string.group_money_unavailable_rand_sender),
                            redPacketInfo.totalCount + "", redPacketInfo.redPacketAmount, redPacketInfo.timeLength);
                } else {
                    status = String.format(context.getString(R.string.group_money_unavailable_rand_receiver),
                            redPacketInfo.totalCount + "", redPacketInfo.timeLength);
                }
            } else {
                if (userType.equals("SEND")) {
                    status = String.format(context.getString(R.string.group_money_unavailable_avg_sender),
                            redPacketInfo.totalCount + "", redPacketInfo.redPacketAmount);
                } else {
                    status = String.format(context.getString(R.string.group_money_unavailable_avg_receiver),
                            redPacketInfo.totalCount + "");
                }
            }
        } else if (redPacketInfo.status == -1) {
            // Status -1 uses one wording for both sender and receiver. Any other status leaves the
            // status line empty.
            status = String.format(context.getString(R.string.group_money_expired),
                    redPacketInfo.takenCount + "", redPacketInfo.totalCount + "", redPacketInfo.takenMoney, redPacketInfo.redPacketAmount);
        }

        viewHolder.statusView.setText(status);
        //根据发送方头像地址，显示头像
        if (!TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)) {
            // With no sender avatar URL Glide is not called, so the view keeps whatever image it
            // already held.
            Glide.with(context)
                    .load(redPacketInfo.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new BitmapTransformation[]{new AvatarTransformation(context)})
                    .into(viewHolder.avatarView);
        }
    }

    //中部item的样式操作
    private void bindDetailViewHolder(DetailViewHolder viewHolder, int position) {
        RedPacketInfo redPacketInfo = details.get(position);

        viewHolder.toNameView.setText(redPacketInfo.toNickName);
        viewHolder.amountView.setText(String.format(context.getString(R.string.money_detail_money_unit), redPacketInfo.redPacketAmount));
        viewHolder.timeView.setText(DateUtils.formatDate(redPacketInfo.date));
        // This writes "none" into the shared RedPacketInfo so that Glide is always called and
        // replaces the image a recycled row held. A URL that fails to load falls back to
        // rp_avatar.
        if (TextUtils.isEmpty(redPacketInfo.toAvatarUrl)) {
            redPacketInfo.toAvatarUrl = "none";
        }
        //根据每个接收人的头像地址，显示头像
        Glide.with(context)
                .load(redPacketInfo.toAvatarUrl)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new BitmapTransformation[]{new AvatarTransformation(context)})
                .into(viewHolder.avatarView);
        //对拼手气红包的领取情况显示状态
        if (redPacketInfo.groupMoneyType.equals("rand")) {
            // Only "rand" packets update bestView, and isBest decides whether this receiver's
            // marker is shown.
            if (redPacketInfo.isBest) {
                viewHolder.bestView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bestView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * Each item carries its own row kind, so a list of header, detail, detail, footer items with
     * itemType 0, 1, 1, 3 produces those view types in that order.
     */
    @Override
    public int getItemViewType(int position) {
        return details.get(position).itemType;
    }

    /**
     * Only the new last row is announced, so the existing rows are not rebound.
     */
    public void addDetail(RedPacketInfo detail) {
        details.add(detail);
        notifyItemInserted(details.size()-1);
    }

    /**
     * Inserting at index 0 shifts every other row down by one, and notifyItemInserted(0) lets
     * RecyclerView move them without a full rebind.
     */
    public void prependDetail(RedPacketInfo detail) {
        details.add(0, detail);
        notifyItemInserted(0);
    }

    /**
     * A bulk append uses a full refresh rather than a range insert.
     */
    public void addDetails(ArrayList<RedPacketInfo> moreDetails) {
        details.addAll(moreDetails);
        notifyDataSetChanged();
    }


    /**
     * Views of the header row, looked up once when the holder is created.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView senderView, greetingView, amountView, useView,statusView;
        ImageView randomView, avatarView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            senderView = (TextView) view.findViewById(R.id.tv_money_sender);
            greetingView = (TextView) view.findViewById(R.id.tv_greeting);
            statusView = (TextView) view.findViewById(R.id.tv_money_status);
            amountView = (TextView) view.findViewById(R.id.tv_money_amount);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            useView = (TextView) view.findViewById(R.id.tv_money_use);
            randomView = (ImageView) view.findViewById(R.id.iv_group_random);
        }
    }


    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

            private void bindViews(View view) {
            }
    }

    private static class RecordFooterViewHolder extends RecyclerView.ViewHolder {

        RecordFooterViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

            private void bindViews(View view) {
            }
    }

    /**
     * Views of one receiver row, looked up once when the holder is created.
     */
    private static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView toNameView, amountView, bestView,timeView;
        ImageView avatarView;

        DetailViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

            private void bindViews(View view) {
                avatarView = (ImageView) view.findViewById(R.id.iv_item_avatar_icon);
                toNameView = (TextView) view.findViewById(R.id.tv_money_to_user);
                timeView = (TextView) view.findViewById(R.id.tv_time);
                amountView = (TextView) view.findViewById(R.id.tv_item_money_amount);
                bestView = (TextView) view.findViewById(R.id.tv_best_icon);
            }
    }
}
