/*
 * Renders the detail of a group packet that was already fetched, passed in through the arguments
 * as a parcelable head and a parcelable list. initViews unpacks them, marks the head and every
 * receipt with its adapter item type, and copies the head's groupMoneyType onto each receipt. It
 * then hands them all to one RedPacketAdapter. On the receiving side it shows a link that starts
 * RPRecordActivity with the name and avatar passed in.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.RedPacketAdapter;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail of a group packet: its head, then one row per receipt. A received packet also links to
 * the user's records.
 */
public class GroupPacketDetailFragment extends MvpActivity implements View.OnClickListener {
    /**
     * Kept from the arguments for onClick, which passes them on to the records screen.
     */
    private String userName;
    private String userAvatarUrl;

    /**
     * detail holds "head" (the packet) and "list" (its receipts), as the detail request delivers
     * them; direction is "SEND" or "RECEIVE".
     */
    @SuppressWarnings("unchecked")
    public static GroupPacketDetailFragment newInstance(HashMap<String, Object> detail, String direction,
                                                        String toNickName, String toAvatarUrl) {
        GroupPacketDetailFragment fragment = new GroupPacketDetailFragment();
        Bundle args = new Bundle();
        // The casts assume the map holds a RedPacketInfo and an ArrayList of them; any other type
        // throws ClassCastException here, before the fragment is shown.
        args.putParcelable("detail_head", (RedPacketInfo) detail.get("head"));
        args.putParcelableArrayList("detail_list", (ArrayList<RedPacketInfo>) detail.get("list"));
        args.putString("direction", direction);
        args.putString("user_name", toNickName);
        args.putString("user_avatar", toAvatarUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_group_packet_detail;
    }

    @Override
    protected View getTargetLayout() {
        // Only shows the passed-in detail, so no loading and no presenter.
        return null;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Read from the parceled arguments, so the detail survives recreation of the fragment.
        RedPacketInfo head = getArguments().getParcelable("detail_head");
        ArrayList<RedPacketInfo> list = getArguments().getParcelableArrayList("detail_list");
        String direction = getArguments().getString("direction");
        userName = getArguments().getString("user_name");
        userAvatarUrl = getArguments().getString("user_avatar");

        RecyclerView detailList = (RecyclerView) rootView.findViewById(R.id.group_detail_list);
        detailList.setLayoutManager(new LinearLayoutManager(context));
        RedPacketAdapter adapter = new RedPacketAdapter(context, direction);
        detailList.setAdapter(adapter);
        // The item type is the adapter's view type: 0 the head, 1 a receipt. Receipts show the
        // best mark by the packet's type.
        head.itemType = 0;
        // addDetail comes before addDetails, so the head sits at position 0 above the receipts.
        adapter.addDetail(head);
        // Changes the unparceled objects in place before they are added, so the adapter sees them
        // already marked.
        for (RedPacketInfo item : list) {
            item.itemType = 1;
            item.groupMoneyType = head.groupMoneyType;
        }
        adapter.addDetails(list);

        // The constant comes first, so a null direction simply leaves the link hidden.
        if ("RECEIVE".equals(direction)) {
            View checkRecordView = rootView.findViewById(R.id.tv_group_check_records);
            checkRecordView.setVisibility(View.VISIBLE);
            checkRecordView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_group_check_records) {
            Intent intent = new Intent(getActivity(), RPRecordActivity.class);
            // The avatar goes under the extra key user_to_avatar, which differs from this
            // fragment's argument key user_avatar.
            intent.putExtra("user_name", userName);
            intent.putExtra("user_to_avatar", userAvatarUrl);
            startActivity(intent);
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        // No presenter, so the base class skips attach and detach.
        return null;
    }
}
