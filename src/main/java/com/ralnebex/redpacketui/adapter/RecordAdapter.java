/*
 * Drives the record list from a single ArrayList that holds the header, the records and an
 * optional footer. getItemViewType maps each position to header, record or footer, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the header from the
 * totals it carries or a row from one packet, and leaves the footer unbound. Callers keep the
 * order by using setHeader for position 0 and addItems, addItem and removeItem for the rest; each
 * of these sends the matching RecyclerView notification.
 */
package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.DateUtils;

import java.util.ArrayList;

/**
 * Red packet records: the header with the user and the totals at position 0, then one row per
 * packet, and while a page loads an itemType 2 footer as the last item.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<RedPacketInfo> records;
    private Context context;
    private String userName;
    private String userAvatar;
    /**
     * True once setHeader has run. From then on, position 0 of records is the header and counts
     * toward getItemCount.
     */
    private boolean hasHeader;

    public RecordAdapter(Context context, String userName, String userAvatar) {
        records = new ArrayList<>();
        this.context = context;
        this.userName = userName;
        this.userAvatar = userAvatar;
    }

    // viewType 0: 头部, 1: 记录, 2: 加载更多
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.rp_record_list_header, parent, false));
        } else if (viewType == 2) {
            return new FooterViewHolder(inflater.inflate(R.layout.rp_record_list_footer, parent, false));
        }
        return new RecordViewHolder(inflater.inflate(R.layout.rp_record_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Asks getItemViewType again so the bind takes the same branch that created the holder;
        // type 2 falls through with nothing to fill.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            bindHeaderViewHolder((HeaderViewHolder) holder, records.get(position));
        } else if (viewType == 1) {
            bindRecordViewHolder((RecordViewHolder) holder, records.get(position));
        }
    }

    private void bindHeaderViewHolder(HeaderViewHolder viewHolder, RedPacketInfo header) {
        viewHolder.nameView.setText(userName);
        // The header item carries the totals: redPacketAmount goes into the total amount view and
        // totalCount into the count view.
        viewHolder.amountView.setText(String.format(context.getString(R.string.detail_money_sign), header.redPacketAmount));
        // totalCount + "" turns the number into a String before formatting.
        viewHolder.countView.setText(String.format(context.getString(R.string.rp_record_total_count), header.totalCount + ""));
        // With no records at all, the header says so.
        viewHolder.emptyView.setVisibility(header.totalCount == 0 ? View.VISIBLE : View.GONE);
        // An empty avatar becomes "none", which fails to load and shows the default avatar.
        Glide.with(context)
                .load(TextUtils.isEmpty(userAvatar) ? "none" : userAvatar)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context))
                .into(viewHolder.avatarView);
    }

    /**
     * A received packet shows its sender, a sent one its receiver, and a packet with neither (a
     * group packet) its type.
     */
    private void bindRecordViewHolder(RecordViewHolder viewHolder, RedPacketInfo record) {
        String name;
        // The first non-empty name wins: a record with fromNickName A and toNickName B shows A.
        if (!TextUtils.isEmpty(record.fromNickName)) {
            name = record.fromNickName;
        } else if (!TextUtils.isEmpty(record.toNickName)) {
            name = record.toNickName;
        } else if ("rand".equals(record.groupMoneyType)) {
            name = context.getString(R.string.rp_record_type_rand);
        } else if ("member".equals(record.groupMoneyType)) {
            name = context.getString(R.string.rp_record_type_member);
        } else {
            name = context.getString(R.string.rp_record_type_normal);
        }
        viewHolder.nameView.setText(name);
        viewHolder.amountView.setText(String.format(context.getString(R.string.money_detail_money_unit), record.redPacketAmount));
        viewHolder.dateView.setText(DateUtils.formatDate(record.date));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * The header is always type 0 and a footer type 2; every other item is a record, whatever
     * itemType it came with.
     */
    @Override
    public int getItemViewType(int position) {
        // Without a header, position 0 is an ordinary record and is typed by its itemType like the
        // rest.
        if (hasHeader && position == 0) {
            return 0;
        }
        // Only itemType 2 is kept as its own type; a record with itemType 0 or 5 is shown as type
        // 1.
        return records.get(position).itemType == 2 ? 2 : 1;
    }

    /**
     * Puts the header at position 0, or replaces the one already there.
     */
    public void setHeader(RedPacketInfo header) {
        // Replacing in place keeps the list length. Inserting shifts every record down by one,
        // which notifyItemInserted reports.
        if (hasHeader) {
            records.set(0, header);
            notifyItemChanged(0);
        } else {
            records.add(0, header);
            hasHeader = true;
            notifyItemInserted(0);
        }
    }

    public void addItems(ArrayList<RedPacketInfo> items) {
        // The size before the append is the first new index: with 5 items and 3 added, positions 5
        // to 7 are reported.
        int start = records.size();
        records.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void addItem(RedPacketInfo item) {
        records.add(item);
        // After the add, size minus one is the index the item went to.
        notifyItemInserted(records.size() - 1);
    }

    public void removeItem(int position) {
        // Items after the position move up by one. An out-of-range position throws from
        // ArrayList.remove before any notification is sent.
        records.remove(position);
        notifyItemRemoved(position);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView, amountView, countView, emptyView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_record_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_record_user_name);
            amountView = (TextView) itemView.findViewById(R.id.tv_record_total_amount);
            countView = (TextView) itemView.findViewById(R.id.tv_record_total_count);
            emptyView = (TextView) itemView.findViewById(R.id.tv_record_empty);
        }
    }

    private static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, amountView, dateView;

        RecordViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_record_name);
            amountView = (TextView) itemView.findViewById(R.id.tv_record_amount);
            dateView = (TextView) itemView.findViewById(R.id.tv_record_date);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
