/*
 * Shows a header and a paged list of red packet records in a RecyclerView, driven by an
 * RPRecordContract presenter. initViews requests the first page with code 20. refreshListData then
 * fills the header and rows and takes maxPage from the header's total count. Scrolling to the last
 * row, when the motion is mostly vertical, appends a loading row and requests the next page with
 * code 30. addMoreListData or onLoadError removes that row and clears loadingMore. Each response
 * overwrites offset and pageLength with the values in its PageInfo.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPRecordContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPRecordPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.RecordAdapter;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.PageUtil;

import java.util.ArrayList;

/**
 * Record list page. initViews loads the first page, and further pages are appended when the user
 * scrolls to the last row.
 */
public class RecordListFragment extends MvpActivity implements
        RPRecordContract.View {
    private RecordAdapter recordAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * currentPage starts at 1 because initViews already requests the first page. maxPage stays 0
     * until refreshListData, so no load-more can fire before then.
     */
    private int currentPage = 1;
    /**
     * Advanced by 12 for each page requested on scroll and rolled back by 12 when that page fails.
     * Each response then overwrites it with the offset in its PageInfo.
     */
    private int offset = 0;
    /**
     * Starts at 12 and is replaced by the length in each response.
     */
    private int pageLength = 12;
    private int maxPage = 0;
    /**
     * True while a loading row sits at the end of the adapter. It blocks a second load-more and
     * tells addMoreListData and onLoadError to remove that row.
     */
    private boolean loadingMore;
    private String userName;
    private String userAvatar;

    public static RecordListFragment newInstance(String userName, String userAvatar) {
        RecordListFragment recordListFragment = new RecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_name", userName);
        bundle.putString("user_avatar", userAvatar);
        recordListFragment.setArguments(bundle);
        return recordListFragment;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString("user_name");
            userAvatar = getArguments().getString("user_avatar");
        }
    }


    public RPRecordContract.Presenter<RPRecordContract.View> createRecordPresenter() {
        return new RPRecordPresenter(1);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        RecyclerView recordList = (RecyclerView) view.findViewById(R.id.record_list);
        recordList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recordAdapter = new RecordAdapter(context, userName, userAvatar);
        recordList.setLayoutManager(layoutManager);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A load fires only when the last visible position is the adapter's last position.
                // For example, with 13 items that position is 12.
                if (!loadingMore && layoutManager.findLastVisibleItemPosition() == recordAdapter.getItemCount() - 1) {
                    // 纵向滑动大于横向滑动且还有下一页时加载更多
                    if (dy * dy > dx * dx && currentPage < maxPage) {
                        currentPage++;
                        // The offset moves by a fixed 12. For example, offset 0 becomes 12 when
                        // page 2 is requested.
                        offset = offset + 12;
                        RedPacketInfo loadingInfo = new RedPacketInfo();
                        loadingInfo.itemType = 2;
                        // The loading row (itemType 2) is added before the request, so the
                        // response handlers can remove it as the last item.
                        recordAdapter.addItem(loadingInfo);
                        loadingMore = true;
                        // Without a network connection, the loading row is removed at once and
                        // loadingMore is cleared, so a later scroll can try again.
                        if (NetworkStatus.isNetworkAvailable(context)) {
                            ((RPRecordContract.Presenter) presenter).getRecordList(30, offset, pageLength);
                        } else {
                            showToast(getString(R.string.no_network_connected));
                            recordAdapter.removeItem(recordAdapter.getItemCount() - 1);
                            loadingMore = false;
                        }
                    }
                }
            }
        });
        recordList.setAdapter(recordAdapter);
        ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageLength);
        // The first-page request is sent before the loading view is shown.
        showLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_record_fragment;
    }


    @Override
    public void refreshListData(ArrayList<RedPacketInfo> recordList, RedPacketInfo headerInfo, PageInfo pageInfo) {
        hideLoading();
        // The host activity is cast to RPRecordActivity, so this fragment must be hosted there.
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideProgress();
        }
        // The header is set and the first page of rows is appended after it.
        recordAdapter.setHeader(headerInfo);
        recordAdapter.addItems(recordList);
        pageLength = pageInfo.length;
        offset = pageInfo.offset;
        // The page count comes from headerInfo.totalCount, so a null headerInfo would throw here.
        maxPage = PageUtil.getInstance().getPageCount(headerInfo.totalCount);
    }

    @Override
    public void addMoreListData(ArrayList<RedPacketInfo> redPacketInfos, PageInfo pageInfo) {
        pageLength = pageInfo.length;
        offset = pageInfo.offset;
        // When no loading row is present, the rows are simply appended. Otherwise the last item,
        // the loading row, is removed before the new rows are added.
        if (!loadingMore) {
            recordAdapter.addItems(redPacketInfos);
        } else {
            recordAdapter.removeItem(recordAdapter.getItemCount() - 1);
            recordAdapter.addItems(redPacketInfos);
        }
        loadingMore = false;
    }

    @Override
    public void onLoadError(String code, String message) {
        hideLoading();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideProgress();
        }
        // Only an error for the code that initViews passes shows the full error view, and its retry
        // repeats that request. Other codes only show a toast.
        if (code.equals(String.valueOf(20))) {
            // The retry repeats the first-page request with the current offset and pageLength.
            showErrorView(true, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RPRecordActivity) getActivity()).showProgress();
                    ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageLength);
                }
            });

            // A toast appears only when the message equals the no-network string. Other first-page
            // errors show just the error view.
            if (TextUtils.equals(getString(R.string.error_not_net_connect), message)) {
                showToast(message);
            }
        } else {
            // A later page failed: its loading row goes, and the next scroll asks for it again.
            if (loadingMore) {
                recordAdapter.removeItem(recordAdapter.getItemCount() - 1);
                loadingMore = false;
                currentPage--;
                // For example, a failed request at offset 24 rolls the offset back to 12, and
                // currentPage goes back one step.
                offset = offset - 12;
            }
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return createRecordPresenter();
    }
}
