/*
 * Feeds a RecyclerView from one owned list of RPUserBean. setMembers refills that list and rebinds
 * every row. onBindViewHolder writes the nickname, loads the avatar through Glide with a fallback
 * drawable and AvatarTransformation, and attaches a click handler that reports the member at the
 * row's current position. getPositionForSection scans the same list for the first member under a
 * letter, so the list must already be in sortLetters order for the jump to land on the start of a
 * section.
 */
package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.utils.AvatarTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Group members, sorted by sortLetters, each row with avatar and nickname. A tap reports the
 * member to the select listener.
 */
public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created once and never replaced; setMembers and getMembers both work on this same instance.
     */
    private ArrayList<RPUserBean> members;
    private GroupMemberSelectListener selectListener;
    private Context context;

    public GroupMemberAdapter(Context context) {
        members = new ArrayList<>();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_group_member_item,
                parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because getItemViewType is not overridden, so every holder comes from
        // onCreateViewHolder as a MemberViewHolder.
        final MemberViewHolder viewHolder = (MemberViewHolder) holder;
        RPUserBean member = members.get(position);
        viewHolder.nameView.setText(member.userNickname);
        // An avatar of "none" fails to load on purpose and shows the default avatar.
        Glide.with(context)
                .load(member.userAvatar)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context))
                .into(viewHolder.avatarView);
        // Each bind replaces the previous listener, so a recycled row never reports the member it
        // showed before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, because inserts
                // or removals can move a row without a rebind; NO_POSITION means the row is
                // leaving the list.
                int position = viewHolder.getAdapterPosition();
                if (selectListener != null && position != RecyclerView.NO_POSITION) {
                    selectListener.onMemberSelected(members.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Replaces the list and rebinds every row (which also resets the section headers).
     */
    public void setMembers(List<RPUserBean> list) {
        // clear runs before addAll, so passing the list returned by getMembers would leave the
        // adapter empty.
        members.clear();
        members.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list, as shown.
     */
    public ArrayList<RPUserBean> getMembers() {
        return members;
    }

    /**
     * Index of the first member whose sortLetters start with the given letter, or -1.
     */
    public int getPositionForSection(char section) {
        // Linear scan that returns the first hit. For example, sortLetters A, B, B gives 1 for
        // 'B'. Null or empty sortLetters are skipped.
        for (int i = 0; i < members.size(); i++) {
            String letters = members.get(i).sortLetters;
            if (letters != null && letters.length() > 0 && letters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectListener(GroupMemberSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private static class MemberViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_member_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_member_name);
        }
    }

    public interface GroupMemberSelectListener {
        void onMemberSelected(RPUserBean user, int position);
    }
}
