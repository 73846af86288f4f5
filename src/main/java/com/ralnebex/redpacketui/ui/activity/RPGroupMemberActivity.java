/*
 * Shows a group's members in a list grouped by the first letter of each nickname's pinyin, with an
 * A-Z side bar for jumping, and returns the picked member to the caller through setResult. Members
 * come from the intent when the caller already has them. Otherwise they are requested from the
 * group member listener registered on RedPacket, which answers through onSuccess or onError.
 * Fetched lists pass through sortMembers, which prepends a fixed "anyone" entry, fills in missing
 * avatars and nicknames, assigns sort letters and sorts the list before handing it to the adapter.
 * On failure the list is hidden, and a head row offering the same "anyone" entry is shown together
 * with an error view that can retry.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.GroupMemberAdapter;
import com.ralnebex.redpacketui.utils.PinyinHelper;
import com.ralnebex.redpacketui.utils.SectionDecoration;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPSideBar;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>群成员拼音列表<p/>
 */
public class RPGroupMemberActivity extends RPBaseActivity implements View.OnClickListener, RPValueCallback,
        GroupMemberAdapter.GroupMemberSelectListener {
    private ArrayList<RPUserBean> members;
    private GroupMemberAdapter memberAdapter;
    private RecyclerView memberList;
    private RelativeLayout headLayout;
    private FrameLayout contentLayout;
    private ProgressBar loadingBar;
    /**
     * Filled from the group_id extra and passed to every fetch request, including retries.
     */
    private String groupId = "";
    private PinyinHelper pinyinHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_group_member;
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.target_layout);
    }

    @Override
    protected void readIntent(Bundle savedInstanceState) {
        // Null when the caller passed no list, which makes loadMembers fetch the members instead.
        members = getIntent().getParcelableArrayListExtra("group_members");
        groupId = getIntent().getStringExtra("group_id");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        headLayout = (RelativeLayout) findViewById(R.id.layout_group_member_head);
        contentLayout = (FrameLayout) findViewById(R.id.layout_group_member);
        loadingBar = (ProgressBar) findViewById(R.id.group_progressBar);

        pinyinHelper = PinyinHelper.getInstance();
        RPSideBar sidebar = (RPSideBar) findViewById(R.id.contact_sidebar);
        TextView dialog = (TextView) findViewById(R.id.contact_dialog);
        memberList = (RecyclerView) findViewById(R.id.contact_member);
        sidebar.setTextView(dialog);

        headLayout.setOnClickListener(this);
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            String content =
                    String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(content);
        }

        // 设置[A-Z]快速导航栏触摸监听
        sidebar.setOnTouchingLetterChangedListener(new RPSideBar.TouchingLetterListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // 该字母首次出现的位置
                int position = memberAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    memberList.scrollToPosition(position);
                }
            }
        });

        memberAdapter = new GroupMemberAdapter(context);
        memberAdapter.setSelectListener(this);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setAdapter(memberAdapter);
        final SectionDecoration decoration = new SectionDecoration(memberAdapter);
        memberList.addItemDecoration(decoration);
        // Whenever the adapter reports a full data change, the decoration drops its section data
        // so its headers match the new list.
        memberAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.resetSections();
            }
        });
        loadMembers();
    }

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

    /**
     * 加载群成员
     */
    private void loadMembers() {
        // 如果Activity没有把用户列表传入过来，就去调用回调去获取
        if (members == null) {
            // Without a network the request is not sent, and the error view with its retry is
            // shown at once.
            if (NetworkStatus.isNetworkAvailable(this)) {
                showLoadingStart();
                RedPacket.getInstance().getRPGroupMemberListener().getGroupMember(groupId, this);
            } else {
                showToast(getString(R.string.error_not_net_connect));
                showError();
            }
        } else {
            memberAdapter.setMembers(members);
        }
    }

    /**
     * 给成员头像、昵称、Sortletter赋值，并排序
     *
     * @param lists 转换并排序前的原始list
     */
    private void sortMembers(List<RPUserBean> lists) {

        // sortMembers is private and called only from onMembersLoaded, which returns early on null
        // or empty input, so this check always passes there.
        if (lists != null && lists.size() >= 1) {
            // 插入虚拟的“任何人”到第一位
            RPUserBean userBean = new RPUserBean();
            // 固定名称为“任何人”
            userBean.userNickname = "任何人";
            // The "$" sort letter, id -1 and avatar "none" mark the virtual entry. The head row in
            // onClick builds the same values, so the caller sees one shape for "anyone" from
            // either path.
            userBean.sortLetters = "$";
            // 固定id为-1
            userBean.userId = "-1";
            // 固定头像为none
            userBean.userAvatar = "none";
            userBean.sortLetters = "$";
            lists.add(0, userBean);
            // Starting at 1 skips the virtual entry just inserted at index 0.
            for (int i = 1; i < lists.size(); i++) {
                if (TextUtils.isEmpty(lists.get(i).userAvatar)) {
                    lists.get(i).userAvatar = "none";
                }
                if (TextUtils.isEmpty(lists.get(i).userNickname)) {
                    lists.get(i).userNickname = "unknown";
                }
                //获取昵称的拼音首字母
                String letter = pinyinHelper.getPinyin(lists.get(i).userNickname).substring(0, 1).toUpperCase();
                if (letter.matches("[A-Z]")) {
                    lists.get(i).sortLetters = letter.toUpperCase();
                } else {
                    lists.get(i).sortLetters = "#";
                }
            }
        }
        // 给成员列表排序
        Collections.sort(lists, new RPUserBean());
        memberAdapter.setMembers(lists);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_group_member_head) {
            RPUserBean userBean = new RPUserBean();
            // 固定名称为“任何人”
            userBean.userNickname = "任何人";
            userBean.sortLetters = "$";
            // 固定id为-1
            userBean.userId = "-1";
            // 固定头像为none
            userBean.userAvatar = "none";
            // The starting intent is reused as the result, so its original extras travel back
            // along with the ones set here.
            Intent intent = getIntent();
            intent.putExtra("group_member", userBean);
            // A null member list is returned here. This head row is shown by showError and hidden
            // once members load.
            intent.putParcelableArrayListExtra("group_members", null);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onMemberSelected(RPUserBean user, int position) {
        Intent intent = getIntent();
        // 把选中的RPUserBean传回调用方
        intent.putExtra("group_member", user);
        // 给调用方提供群成员列表，避免重新加载
        intent.putParcelableArrayListExtra("group_members", memberAdapter.getMembers());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示错误或警告
     */
    private void showError() {
        // showLoadingDone ends the base class loading state, while hideLoading separately hides
        // this screen's own progress bar.
        showLoadingDone();
        // 失败了把loadingBar设为gone，这样旋转的圆圈就不会一直显示
        hideLoading();
        contentLayout.setVisibility(View.GONE);
        // The head row stays reachable, so the user can still pick "anyone" when the member list
        // could not be loaded.
        headLayout.setVisibility(View.VISIBLE);
        showErrorView(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重新获取群成员列表
                if (NetworkStatus.isNetworkAvailable(RPGroupMemberActivity.this)) {
                    // The retry uses the local progress bar rather than showLoadingStart. Its
                    // result still arrives through onSuccess or onError.
                    showLoading();
                    RedPacket.getInstance().getRPGroupMemberListener().getGroupMember(groupId, RPGroupMemberActivity.this);
                } else {
                    showToast(getString(R.string.error_not_net_connect));
                }
            }
        });
    }

    /**
     * 隐藏加载动画
     */
    private void hideLoading() {
        // Only a VISIBLE bar is hidden and only a GONE bar is shown, so a bar left INVISIBLE is
        // unchanged by both methods.
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将成员列表赋值给adapter
     *
     * @param list 成员列表
     */
    public void onMembersLoaded(List<RPUserBean> list) {
        // Content is shown and the head row hidden before the check, so an empty result goes on to
        // showError, which swaps them back.
        contentLayout.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.GONE);
        showLoadingDone();
        hideLoading();
        if (list == null || list.size() == 0) {
            showError();
            return;
        }
        // 排序后设给adapter
        sortMembers(list);
    }

    @Override
    public void onError(String code, String message) {
        // The code and message are not shown; every failure leads to the same error view and
        // retry.
        showError();
    }

    @Override
    public void onSuccess(Object data) {
        // The callback's Object is treated as a List of RPUserBean and passed on unchanged.
        onMembersLoaded((List<RPUserBean>) data);
    }
}
